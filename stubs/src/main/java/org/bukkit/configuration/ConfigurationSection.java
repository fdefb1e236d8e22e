package org.bukkit.configuration;

// Stand-in for the server API: ConfigurationSection, written from the plug-in's callers.
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A map of keys to values, where a value may be another section. Paths are dotted ("a.b.c"). Typed
 * getters answer their default (or 0, false, null, an empty list) when the value is missing or of
 * another type.
 */
public interface ConfigurationSection {
    /** The last part of this section's path ("" for the root). */
    String getName();

    /** The full dotted path from the root ("" for the root). */
    String getCurrentPath();

    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    boolean isConfigurationSection(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Stores a value; null removes the path; a Map becomes a section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    List<String> getStringList(String path);

    List<Integer> getIntegerList(String path);

    List<Map<?, ?>> getMapList(String path);

    ItemStack getItemStack(String path);

    ItemStack getItemStack(String path, ItemStack def);

    Location getLocation(String path);

    Location getLocation(String path, Location def);
}
