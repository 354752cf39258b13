// Stand-in for Paper's org.bukkit.plugin.ServicePriority (the real API is not served here).
package org.bukkit.plugin;

/**
 * Paper also has Lowest, Low, High and Highest.
 */
public enum ServicePriority { Normal }
