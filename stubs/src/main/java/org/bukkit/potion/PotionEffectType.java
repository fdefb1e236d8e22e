package org.bukkit.potion;

// Stand-in for the server API: PotionEffectType, the kinds of potion effect (a fixed set of named constants).

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType ABSORPTION = of("ABSORPTION", false);
    public static final PotionEffectType BLINDNESS = of("BLINDNESS", false);
    public static final PotionEffectType DARKNESS = of("DARKNESS", false);
    public static final PotionEffectType DOLPHINS_GRACE = of("DOLPHINS_GRACE", false);
    public static final PotionEffectType FIRE_RESISTANCE = of("FIRE_RESISTANCE", false);
    public static final PotionEffectType GLOWING = of("GLOWING", false);
    public static final PotionEffectType HASTE = of("HASTE", false);
    public static final PotionEffectType HEALTH_BOOST = of("HEALTH_BOOST", false);
    public static final PotionEffectType HERO_OF_THE_VILLAGE = of("HERO_OF_THE_VILLAGE", false);
    public static final PotionEffectType HUNGER = of("HUNGER", false);
    public static final PotionEffectType INSTANT_DAMAGE = of("INSTANT_DAMAGE", true);
    public static final PotionEffectType INSTANT_HEALTH = of("INSTANT_HEALTH", true);
    public static final PotionEffectType INVISIBILITY = of("INVISIBILITY", false);
    public static final PotionEffectType JUMP_BOOST = of("JUMP_BOOST", false);
    public static final PotionEffectType LEVITATION = of("LEVITATION", false);
    public static final PotionEffectType MINING_FATIGUE = of("MINING_FATIGUE", false);
    public static final PotionEffectType NAUSEA = of("NAUSEA", false);
    public static final PotionEffectType NIGHT_VISION = of("NIGHT_VISION", false);
    public static final PotionEffectType POISON = of("POISON", false);
    public static final PotionEffectType REGENERATION = of("REGENERATION", false);
    public static final PotionEffectType RESISTANCE = of("RESISTANCE", false);
    public static final PotionEffectType SATURATION = of("SATURATION", true);
    public static final PotionEffectType SLOWNESS = of("SLOWNESS", false);
    public static final PotionEffectType SLOW_FALLING = of("SLOW_FALLING", false);
    public static final PotionEffectType SPEED = of("SPEED", false);
    public static final PotionEffectType STRENGTH = of("STRENGTH", false);
    public static final PotionEffectType UNLUCK = of("UNLUCK", false);
    public static final PotionEffectType WATER_BREATHING = of("WATER_BREATHING", false);
    public static final PotionEffectType WEAKNESS = of("WEAKNESS", false);
    public static final PotionEffectType WITHER = of("WITHER", false);

    private final String name;
    private final boolean instant;

    protected PotionEffectType(String name, boolean instant) {
        this.name = name;
        this.instant = instant;
    }

    private static PotionEffectType of(String name, boolean instant) {
        PotionEffectType type = new PotionEffectType(name, instant) {
        };
        BY_NAME.put(name, type);
        return type;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name.toLowerCase(java.util.Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    /** Instant effects act once when applied instead of over their duration. */
    public boolean isInstant() {
        return instant;
    }

    /**
     * Lists only the types declared in this stub, in declaration order; Bukkit's values() returns
     * every registered effect type, including ones with no constant here.
     */
    public static PotionEffectType[] values() {
        return BY_NAME.values().toArray(new PotionEffectType[0]);
    }

    /** The type with this constant name, or null. */
    public static PotionEffectType getByName(String name) {
        // A null name gives null in this stub, whereas Bukkit rejects it with an
        // IllegalArgumentException.
        return name == null ? null : BY_NAME.get(name.toUpperCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
