// Stand-in for Paper's BukkitScheduler: runs timer tasks as the stand-in server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), Math.max(1L, period));
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: runs each live task that is due; a disabled plug-in's tasks end. */
    public void tick() {
        currentTick++;
        tasks.removeIf(t -> t.cancelled || !t.owner.isEnabled());
        for (BukkitTask t : List.copyOf(tasks)) {
            if (!t.cancelled && t.nextTick <= currentTick) {
                t.nextTick += t.period;
                t.task.run();
            }
        }
    }
}
