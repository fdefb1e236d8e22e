package org.bukkit.metadata;

// Stand-in for the server API: MetadataValue, a value a plug-in attached to an entity.

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    String asString();

    double asDouble();

    Plugin getOwningPlugin();
}
