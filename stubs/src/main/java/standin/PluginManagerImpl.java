package standin;

// Stand-in for the server API: the plugin manager behind Bukkit.getPluginManager(): plug-ins by name, and event
// dispatch to the @EventHandler methods of registered listeners, in priority order.
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PluginManagerImpl implements PluginManager {
    /** Lines of a handler's stack trace shown when it throws. */
    private static final int TRACE_LINES = 6;

    private final List<Plugin> plugins = new ArrayList<>();
    /** Registered handlers, kept sorted by priority; equal priorities keep registration order. */
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Listener listener;
        final Plugin plugin;
        final Method method;
        final Class<?> eventType;
        final EventPriority priority;
        final boolean ignoreCancelled;
        boolean removed;

        Handler(Listener listener, Plugin plugin, Method method, EventHandler annotation) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.priority = annotation.priority();
            this.ignoreCancelled = annotation.ignoreCancelled();
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Registers every @EventHandler method of the listener's class and its superclasses (private and static too). */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<String> seen = new HashSet<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    System.err.println("[events] " + c.getName() + "." + method.getName()
                            + " is marked @EventHandler but does not take one event; skipped");
                    continue;
                }
                // A method overridden in a subclass is registered once, from the subclass.
                if (!Modifier.isPrivate(method.getModifiers()) && !seen.add(method.getName() + "(" + params[0].getName() + ")")) {
                    continue;
                }
                method.setAccessible(true);
                insert(new Handler(listener, plugin, method, annotation));
            }
        }
    }

    private void insert(Handler handler) {
        int at = handlers.size();
        while (at > 0 && handlers.get(at - 1).priority.compareTo(handler.priority) > 0) {
            at--;
        }
        handlers.add(at, handler);
    }

    /** Removes the listener's handlers (HandlerList.unregisterAll); safe during a dispatch. */
    public void unregisterAll(Listener listener) {
        for (Handler handler : handlers) {
            handler.removed |= handler.listener == listener;
        }
        handlers.removeIf(h -> h.removed);
    }

    /** Removes every handler the plug-in registered (when it is disabled). */
    public void unregisterAll(Plugin plugin) {
        for (Handler handler : handlers) {
            handler.removed |= handler.plugin == plugin;
        }
        handlers.removeIf(h -> h.removed);
    }

    /**
     * Calls the handlers whose event type the event is an instance of, LOWEST first, MONITOR last. Handlers added
     * during the dispatch wait for the next event; handlers removed during it are not called any more.
     */
    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.removed || !handler.eventType.isInstance(event)) {
                continue;
            }
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event); // a static handler ignores the listener
            } catch (InvocationTargetException e) {
                report(handler, event, e.getCause());
            } catch (IllegalAccessException e) {
                report(handler, event, e);
            }
        }
    }

    private static void report(Handler handler, Event event, Throwable error) {
        String owner = handler.plugin == null ? "?" : handler.plugin.getName();
        System.err.println("[events] Could not pass " + event.getEventName() + " to " + owner
                + " (" + handler.method.getDeclaringClass().getName() + "." + handler.method.getName() + "): " + error);
        StackTraceElement[] trace = error.getStackTrace();
        for (int i = 0; i < Math.min(TRACE_LINES, trace.length); i++) {
            if (trace[i].getClassName().startsWith("jdk.internal.reflect.")) {
                break; // the rest is this dispatch
            }
            System.err.println("[events]     at " + trace[i]);
        }
    }
}
