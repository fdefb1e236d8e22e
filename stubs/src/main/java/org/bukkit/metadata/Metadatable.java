package org.bukkit.metadata;

// Stand-in for the server API: Metadatable, something that carries plug-in metadata under string keys.

import org.bukkit.plugin.Plugin;

import java.util.List;

public interface Metadatable {
    /** Stores the value under the key; a value from the same plug-in replaces the earlier one. */
    void setMetadata(String key, MetadataValue value);

    List<MetadataValue> getMetadata(String key);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin owningPlugin);
}
