package org.bukkit.configuration.serialization;

// Stand-in for the server API: an object that a YAML configuration can store as a map and rebuild.
import java.util.Map;

/**
 * An object stored in YAML as the map {@link #serialize()} gives, plus a "==" key naming its class.
 * On reading, the class's {@code public static X deserialize(Map<String, Object>)} rebuilds it.
 */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
