package org.bukkit.event;

// Stand-in for the server API: the base of every event.
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
