// Stand-in for Paper's org.bukkit.event.Event (the real API is not served here).
package org.bukkit.event;

/** Unlike Paper, events have no getHandlers or static getHandlerList: one HandlerList serves all. */
public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { async = isAsync; }
    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
}
