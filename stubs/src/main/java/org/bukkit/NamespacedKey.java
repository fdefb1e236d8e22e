package org.bukkit;

// Stand-in for the server API: NamespacedKey, a "namespace:key" identifier.

import java.util.Locale;
import java.util.Objects;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = Objects.requireNonNull(namespace, "namespace");
        this.key = Objects.requireNonNull(key, "key");
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
    }

    /** The namespace is the plug-in's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key", or "key" in the minecraft namespace; null when the text is empty or has more than one colon. */
    public static NamespacedKey fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(":", -1);
        if (parts.length == 1) {
            return minecraft(parts[0]);
        }
        if (parts.length != 2 || parts[1].isEmpty()) {
            return null;
        }
        return new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
