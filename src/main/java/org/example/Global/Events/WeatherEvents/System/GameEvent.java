/*
 * Contract for a timed event that can be started, ended, typed and given a run length.
 */
package org.example.Global.Events.WeatherEvents.System;

import java.time.Duration;

public interface GameEvent {
    void start();
    void end();
    EventType getType();
    Duration getDuration();
}
