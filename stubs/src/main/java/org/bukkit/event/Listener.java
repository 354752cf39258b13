// Stand-in for Paper's org.bukkit.event.Listener (the real API is not served here).
package org.bukkit.event;

public interface Listener {}
