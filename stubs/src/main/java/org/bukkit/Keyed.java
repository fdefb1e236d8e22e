package org.bukkit;

// Stand-in for the server API: Keyed, an object identified by a namespaced key.
public interface Keyed {
    NamespacedKey getKey();
}
