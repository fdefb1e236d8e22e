/*
 * Keeps configuration values in nested in-memory maps reached by dotted paths, with no defaults
 * behind them, unlike the server, where get falls back to the root's default configuration.
 */
package org.bukkit.configuration;

// Stand-in for the server API: MemorySection, the in-memory section behind every configuration.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A section held in a LinkedHashMap (keys keep their order); nested sections are MemorySections, a Map set as a value stays a Map. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    /** A root section. */
    protected MemorySection() {
        this(null, "");
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            result.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (Map.Entry<String, Object> sub : child.getValues(true).entrySet()) {
                    result.put(e.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = values.get(path);
            return value == null ? def : value;
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            MemorySection child = values.get(head) instanceof MemorySection s ? s : null;
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = new MemorySection(this, head);
                values.put(head, child);
            }
            child.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            values.remove(path);
        } else if (value instanceof ConfigurationSection other) {
            // A section given as a value is copied into a new child section here, while the
            // server's MemorySection stores the given section object itself.
            MemorySection section = new MemorySection(this, path);
            other.getValues(false).forEach(section::set);
            values.put(path, section);
        } else {
            values.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, new MemorySection());
        return getConfigurationSection(path);
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        map.forEach((k, v) -> {
            if (v instanceof Map<?, ?> child) {
                section.createSection(String.valueOf(k), child);
            } else {
                section.set(String.valueOf(k), v);
            }
        });
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        // A section, list or other non-scalar value gives the default in this stub, while the
        // server's getString answers toString() of any non-null value.
        return isScalar(value) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        // A string such as "12" counts here as 12, and getLong and getDouble do the same, while
        // the server's getters give the default for any value that is not a Number.
        Number n = number(get(path));
        return n == null ? def : n.intValue();
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Number n = number(get(path));
        return n == null ? def : n.longValue();
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Number n = number(get(path));
        return n == null ? def : n.doubleValue();
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (isScalar(o)) {
                result.add(o.toString());
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            Number n = number(o);
            if (n != null) {
                result.add(n.intValue());
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (o instanceof Map<?, ?> map) {
                result.add(map);
            }
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return getItemStack(path, null);
    }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        return get(path) instanceof ItemStack item ? item : def;
    }

    @Override
    public Location getLocation(String path) {
        return getLocation(path, null);
    }

    @Override
    public Location getLocation(String path, Location def) {
        return get(path) instanceof Location location ? location : def;
    }

    private List<?> listOrEmpty(String path) {
        return get(path) instanceof List<?> list ? list : List.of();
    }

    private static boolean isScalar(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character;
    }

    /** A number, or a string holding one; null otherwise. */
    private static Number number(Object value) {
        if (value instanceof Number n) {
            return n;
        }
        if (value instanceof String s) {
            try {
                return Long.valueOf(s.trim());
            } catch (NumberFormatException notLong) {
                try {
                    return Double.valueOf(s.trim());
                } catch (NumberFormatException notNumber) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', values=" + values + "]";
    }
}
