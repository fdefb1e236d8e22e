package org.bukkit.configuration.file;

// Stand-in for the server API: YamlConfiguration, written from the plug-in's callers.
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A configuration read from and written to YAML with SnakeYAML. Nested maps become sections; maps inside
 * lists stay maps. A {@link ConfigurationSerializable} value is written as its map plus a "==" key naming
 * its class, and rebuilt on reading through that class's static {@code deserialize(Map)}.
 */
public class YamlConfiguration extends FileConfiguration {
    /** The key that names the class of a serialized object. */
    public static final String TYPE_KEY = "==";

    /** Reads a file; a missing file gives an empty configuration, an unreadable one is reported and empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.load(file);
        } catch (Exception e) {
            standin.Out.println("[Server] SEVERE Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        Map<String, Object> plain = plainSection(this);
        if (plain.isEmpty()) {
            return "";
        }
        return yaml().dump(plain);
    }

    @Override
    public void loadFromString(String contents) {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (YAMLException e) {
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        for (String key : getKeys(false)) {
            set(key, null);
        }
        if (root == null) {
            return;
        }
        if (!(root instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("The top level of the YAML is not a map");
        }
        loadInto(this, map);
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setWidth(4096);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    // ---- writing: sections and objects to plain maps, lists and scalars

    private static Map<String, Object> plainSection(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        section.getValues(false).forEach((k, v) -> result.put(k, plain(v)));
        return result;
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            return plainSection(section);
        }
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(TYPE_KEY, value.getClass().getName());
            serializable.serialize().forEach((k, v) -> result.put(k, plain(v)));
            return result;
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(String.valueOf(k), plain(v)));
            return result;
        }
        if (value instanceof Iterable<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(o -> result.add(plain(o)));
            return result;
        }
        if (value instanceof Enum<?> e) {
            return e.name();
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }

    // ---- reading: maps to sections (or objects), lists element by element

    private static void loadInto(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof Map<?, ?> child && !child.containsKey(TYPE_KEY)) {
                loadInto(section.createSection(key), child);
            } else {
                section.set(key, rebuild(value));
            }
        }
    }

    /** Inside objects and lists, maps stay maps; a map with "==" becomes the object it names. */
    private static Object rebuild(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(String.valueOf(k), rebuild(v)));
            Object type = result.remove(TYPE_KEY);
            return type == null ? result : deserialize(type.toString(), result);
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(o -> result.add(rebuild(o)));
            return result;
        }
        return value;
    }

    /** The object the class rebuilds from the map; when it cannot, a warning and the map itself. */
    private static Object deserialize(String className, Map<String, Object> data) {
        try {
            Class<?> type = findClass(className);
            Method method = type.getMethod("deserialize", Map.class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException(className + ".deserialize(Map) is not static");
            }
            return method.invoke(null, data);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            standin.Out.println("[Server] WARNING Cannot rebuild a " + className + " from " + data + ": " + cause);
            return data;
        }
    }

    private static Class<?> findClass(String className) throws ClassNotFoundException {
        try {
            return Class.forName(className, true, YamlConfiguration.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context == null) {
                throw e;
            }
            return Class.forName(className, true, context);
        }
    }
}
