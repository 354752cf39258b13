// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (the real API is not served here).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();
    Plugin getOwner();
    boolean isCancelled();
    void cancel();
}
