// Stand-in of the Paper server API: the one world, which shows particles to every player in it.
package org.bukkit;

import org.bukkit.entity.Player;

public class World {

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.show("particles: " + particle + " x" + count + " at " + location);
        }
    }
}
