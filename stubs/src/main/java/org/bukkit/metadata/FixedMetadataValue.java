package org.bukkit.metadata;

// Stand-in for the server API: FixedMetadataValue, a metadata value that never changes.

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String asString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public double asDouble() {
        if (value instanceof Number n) return n.doubleValue();
        // A Boolean gives 1 or 0 here, but Bukkit converts it through its string, which gives 0.
        if (value instanceof Boolean b) return b ? 1 : 0;
        try {
            return Double.parseDouble(asString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
