package standin;

// Stand-in for the server API: the one generic implementation behind the entity interfaces (a Proxy handler).

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A call on the proxy runs the target's public method of the same name and parameter types when there is one;
 * otherwise setX(v) stores property X, and getX()/isX()/hasX() read it (0, false, null, an empty collection or
 * an AIR stack when never set). Sounds and particles sent to one entity are not shown. Anything else is an error,
 * so a missing behaviour shows up at once.
 */
public final class EntityHandler implements InvocationHandler {
    private static final Map<List<Object>, Optional<Method>> TARGETS = new ConcurrentHashMap<>();
    private static final Set<String> NOT_SHOWN = Set.of("playSound", "spawnParticle");

    private final Object target;
    private final Map<String, Object> props;

    public EntityHandler(Object target, Map<String, Object> props) {
        this.target = target;
        this.props = props;
    }

    /** A proxy implementing the interfaces over the target and its property map. */
    public static Object proxy(Object target, Map<String, Object> props, Class<?>... interfaces) {
        return Proxy.newProxyInstance(EntityHandler.class.getClassLoader(), interfaces,
                new EntityHandler(target, props));
    }

    /** The target behind a proxy made here, or null for any other object. */
    public static Object targetOf(Object proxy) {
        if (proxy != null && Proxy.isProxyClass(proxy.getClass())
                && Proxy.getInvocationHandler(proxy) instanceof EntityHandler h) {
            return h.target;
        }
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object[] a = args == null ? new Object[0] : args;
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return switch (name) {
                case "equals" -> proxy == a[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> target.toString();
            };
        }
        Optional<Method> own = TARGETS.computeIfAbsent(List.of(target.getClass(), method), k -> find(method));
        if (own.isPresent()) {
            try {
                return own.get().invoke(target, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, a);
        }
        if (NOT_SHOWN.contains(name)) {
            return null;
        }
        if (name.startsWith("set") && a.length == 1 && name.length() > 3) {
            props.put(name.substring(3), a[0]);
            return null;
        }
        String prop = a.length > 0 ? null
                : name.startsWith("get") && name.length() > 3 ? name.substring(3)
                : (name.startsWith("is") || name.startsWith("has")) && name.length() > 3 ? name.substring(name.startsWith("is") ? 2 : 3)
                : null;
        if (prop != null) {
            return read(prop, method.getReturnType());
        }
        throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + name
                + " is not part of the stand-in (" + target + ")");
    }

    private Optional<Method> find(Method method) {
        try {
            Method m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            return m.getDeclaringClass() == Object.class ? Optional.empty() : Optional.of(m);
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    private Object read(String prop, Class<?> type) {
        Object v = props.get(prop);
        if (v == null) {
            v = emptyOf(type);
            if (v instanceof Collection<?> || v instanceof Map<?, ?>) {
                props.put(prop, v);
            }
        }
        return v instanceof Number n && type.isPrimitive() ? convert(n, type) : v;
    }

    private static Object emptyOf(Class<?> type) {
        if (type == boolean.class) return false;
        if (type.isPrimitive() && type != void.class) return convert(0, type);
        if (type == List.class || type == Collection.class) return new ArrayList<>();
        if (type == Set.class) return new HashSet<>();
        if (type == Map.class) return new HashMap<>();
        if (type == ItemStack.class) return new ItemStack(Material.AIR);
        return null;
    }

    private static Object convert(Number n, Class<?> type) {
        if (type == int.class) return n.intValue();
        if (type == long.class) return n.longValue();
        if (type == double.class) return n.doubleValue();
        if (type == float.class) return n.floatValue();
        if (type == short.class) return n.shortValue();
        if (type == byte.class) return n.byteValue();
        return n;
    }
}
