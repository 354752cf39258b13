// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (the real API is not served here).
package org.bukkit.scheduler;

/**
 * Empty here; Paper's task also offers cancel and getTaskId.
 */
public interface BukkitTask {}
