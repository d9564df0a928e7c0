// Stand-in for the game server's API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

// Delays and periods are in ticks; the server calls tick() 20 times a second.
public class BukkitScheduler {
    long tick;
    // Each task's next tick and period, 0 to run once
    final Map<Runnable, long[]> tasks = new LinkedHashMap<>();

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, period});
    }

    // Runs each task due by this tick, in the order they were scheduled, until the server stops
    public void tick() {
        tick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] time = task.getValue();
            if (time[0] <= tick && !Bukkit.getServer().stopped) {
                task.getKey().run();
                time[0] += time[1];
                if (time[1] == 0) {
                    tasks.remove(task.getKey());
                }
            }
        }
    }
}
