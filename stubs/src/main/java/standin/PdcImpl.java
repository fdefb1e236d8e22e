/*
 * Keeps tagged values per key in insertion order with the type each was stored under, and turns
 * them into and back from a plain map for saving.
 */
package standin;

// Stand-in for the server API: the PersistentDataContainer behind items and entities.

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Keeps each value with the type it was stored with, so has(key, type) and get(key, type) check it. */
public class PdcImpl implements PersistentDataContainer {

    /** The primitive data types: stored and seen as the same Java class. */
    public record Type<T>(String name, Class<T> type) implements PersistentDataType<T, T> {
        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private record Entry(PersistentDataType<?, ?> type, Object value) {
    }

    private final Map<NamespacedKey, Entry> values = new LinkedHashMap<>();

    public PdcImpl() {
    }

    /** A deep copy (values are immutable boxes and strings). */
    public PdcImpl(PdcImpl other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        // The value is stored as given with no toPrimitive call, and get skips fromPrimitive,
        // unlike Bukkit, which converts through the primitive form both ways; a custom type whose
        // complex class differs from its primitive one acts otherwise here.
        values.put(key, new Entry(type, type.getComplexType().cast(value)));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Entry e = values.get(key);
        if (e == null) {
            return null;
        }
        if (e.type().getPrimitiveType() != type.getPrimitiveType()) {
            throw new IllegalArgumentException("The value under " + key + " is a " + e.type() + ", not a " + type);
        }
        return type.getComplexType().cast(e.value());
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = has(key, type) ? get(key, type) : null;
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Entry e = values.get(key);
        return e != null && e.type().getPrimitiveType() == type.getPrimitiveType();
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    // ---- YAML form: {"ns:key": {type: BYTE, value: 1}} ----

    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, e) -> {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("type", e.type().toString());
            one.put("value", e.value());
            out.put(key.toString(), one);
        });
        return out;
    }

    public static PdcImpl deserialize(Map<?, ?> map) {
        PdcImpl pdc = new PdcImpl();
        map.forEach((k, v) -> {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(k));
            Map<?, ?> one = MetaImpl.asMap(v);
            Object value = one.get("value");
            switch (String.valueOf(one.get("type"))) {
                case "BYTE" -> pdc.set(key, PersistentDataType.BYTE, ((Number) value).byteValue());
                case "INTEGER" -> pdc.set(key, PersistentDataType.INTEGER, ((Number) value).intValue());
                case "LONG" -> pdc.set(key, PersistentDataType.LONG, ((Number) value).longValue());
                // Types other than BYTE, INTEGER and LONG come back as STRING, unlike a real
                // container, which keeps each primitive type it stores.
                default -> pdc.set(key, PersistentDataType.STRING, String.valueOf(value));
            }
        });
        return pdc;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdcImpl other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return describe();
    }

    /** "{ns:key=value, ...}", bytes marked b and longs L. */
    public String describe() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, e) -> {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(k).append('=').append(e.value());
            if (!(e.value() instanceof String)) {
                sb.append(e.type() == PersistentDataType.BYTE ? "b" : e.type() == PersistentDataType.LONG ? "L" : "");
            }
        });
        return sb.append('}').toString();
    }
}
