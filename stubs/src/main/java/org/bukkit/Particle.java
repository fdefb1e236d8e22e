package org.bukkit;

// Stand-in for the server API: Particle, written from the plug-in's callers.
public enum Particle {
    ANGRY_VILLAGER,
    ASH,
    BLOCK_CRUMBLE,
    CAMPFIRE_COSY_SMOKE,
    CLOUD,
    CRIMSON_SPORE,
    CRIT,
    DAMAGE_INDICATOR,
    DRIPPING_DRIPSTONE_LAVA,
    DUST,
    EGG_CRACK,
    ELECTRIC_SPARK,
    ENCHANT,
    ENCHANTED_HIT,
    END_ROD,
    EXPLOSION,
    FALLING_SPORE_BLOSSOM,
    FIREWORK,
    FLAME,
    FLASH,
    GLOW,
    GLOW_SQUID_INK,
    HAPPY_VILLAGER,
    HEART,
    ITEM,
    LARGE_SMOKE,
    LAVA,
    MYCELIUM,
    NAUTILUS,
    NOTE,
    POOF,
    PORTAL,
    RAID_OMEN,
    REVERSE_PORTAL,
    SCULK_CHARGE,
    SCULK_CHARGE_POP,
    SCULK_SOUL,
    SMOKE,
    SNOWFLAKE,
    SONIC_BOOM,
    SOUL,
    SOUL_FIRE_FLAME,
    SPLASH,
    SQUID_INK,
    SWEEP_ATTACK,
    TOTEM_OF_UNDYING,
    TRIAL_OMEN,
    WITCH;

    /** The colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        /**
         * Accepts a null colour, whereas Bukkit's DustOptions rejects it with
         * IllegalArgumentException.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
