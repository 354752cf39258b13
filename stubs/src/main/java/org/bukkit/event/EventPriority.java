// Stand-in for Paper's org.bukkit.event.EventPriority (the real API is not served here).
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR. */
public enum EventPriority { LOWEST, NORMAL, HIGH, MONITOR }
