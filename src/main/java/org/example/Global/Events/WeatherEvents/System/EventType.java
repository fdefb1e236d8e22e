package org.example.Global.Events.WeatherEvents.System;

/**
 * Every weather event type. The commands take the lower-case constant name, e.g. "meteor_shower".
 */
public enum EventType {
    METEOR_SHOWER,
    FREEZE,
    DROUGHT,
    FROG_RAIN,
    DARKNESS,
    EXHAUSTION,
    PROSPERITY,
    BLOODY_MOON,
    NATURE_SATURATION_EVENT;

    /**
     * The name offered by tab completion and accepted by fromName.
     */
    public String getName() {
        return name().toLowerCase();
    }

    /**
     * Unknown names and null give null, so the commands can report an unknown type.
     */
    public static EventType fromName(String name) {
        for (EventType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
