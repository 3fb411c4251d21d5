// Stand-in of the Paper server API: a player who may or may not be online.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
