// Stand-in for Paper's org.bukkit.event.Event (the real API is not served here).
package org.bukkit.event;

/** Unlike Paper, getHandlers is not abstract and events have no static getHandlerList: one HandlerList serves all. */
public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { async = isAsync; }
    public String getEventName() { return getClass().getSimpleName(); }
    public HandlerList getHandlers() { return HANDLERS; }
    public final boolean isAsynchronous() { return async; }
}
