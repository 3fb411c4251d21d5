// Stand-in of the Paper server API: queues tasks that the stand-in server runs on its next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Runnable> queue = new ArrayList<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        queue.add(task);
    }

    /** One tick: runs the tasks queued so far; those they queue wait for the next tick. */
    public boolean tick() {
        List<Runnable> due = new ArrayList<>(queue);
        queue.clear();
        due.forEach(Runnable::run);
        return !due.isEmpty();
    }
}
