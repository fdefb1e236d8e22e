package org.bukkit.persistence;

// Stand-in for the server API: PersistentDataContainer, typed values under namespaced keys (items, entities).

import java.util.Set;
import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** The value, or null when absent; a value stored with another type is an IllegalArgumentException. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);

    /** A value of any type under the key. */
    boolean has(NamespacedKey key);

    /** A value stored with this type under the key. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);

    Set<NamespacedKey> getKeys();

    boolean isEmpty();
}
