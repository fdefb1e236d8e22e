package org.bukkit;

// Stand-in for the server API: UnsafeValues, here only the loading of an advancement from its JSON.

import org.bukkit.advancement.Advancement;

public interface UnsafeValues {
    /** Registers an advancement under key; throws IllegalArgumentException if the key is already taken. */
    Advancement loadAdvancement(NamespacedKey key, String json);
}
