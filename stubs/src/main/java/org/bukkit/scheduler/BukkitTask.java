// Stand-in for Paper's BukkitTask: a repeating task of the stand-in scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin owner;
    final Runnable task;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable task, long nextTick, long period) {
        this.owner = owner;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
