// Stand-in for Paper's org.bukkit.event.HandlerList (the real API is not served here).
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.plugin.Plugin;

/** One list for all events: the plugin manager matches a handler to an event by its parameter type. */
public class HandlerList {
    /** One registered @EventHandler method. */
    public record Registered(Listener listener, Method method, EventHandler handler, Plugin plugin) {}

    private static final List<Registered> ALL = Collections.synchronizedList(new ArrayList<>());

    public static List<Registered> registered() { return ALL; }
    public static void unregisterAll() { ALL.clear(); }
    public static void unregisterAll(Plugin plugin) { ALL.removeIf(r -> r.plugin() == plugin); }
}
