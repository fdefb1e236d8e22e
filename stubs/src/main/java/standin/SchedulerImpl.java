package standin;

// Stand-in for the server API: the deterministic, tick-driven scheduler behind BukkitScheduler.
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Nothing runs by itself: {@link #tick(int)} advances the clock tick by tick. In each tick the entities
 * are ticked first (effects run out), then every task due at that tick runs, in order of due tick and
 * then of scheduling (task id). A delay or period below one counts as one, so a task scheduled during
 * a tick runs in a later tick. Async tasks run on the same loop. A task that throws is logged; a
 * repeating one keeps repeating.
 */
public class SchedulerImpl implements BukkitScheduler {
    private final Map<Integer, SchedulerTask> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;
    private SchedulerTask running;

    public long currentTick() {
        return currentTick;
    }

    /** Runs n ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tickOnce();
        }
    }

    private void tickOnce() {
        currentTick++;
        Entities.tickAll(1);
        List<SchedulerTask> due = new ArrayList<>();
        for (SchedulerTask t : tasks.values()) {
            if (t.nextRun <= currentTick) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingLong(SchedulerTask::nextRun).thenComparingInt(SchedulerTask::getTaskId));
        for (SchedulerTask t : due) {
            if (t.isCancelled() || !tasks.containsKey(t.getTaskId())) {
                continue; // cancelled by a task that ran before it in this tick
            }
            if (t.isRepeating()) {
                t.nextRun = currentTick + t.period();
            } else {
                tasks.remove(t.getTaskId());
            }
            running = t;
            try {
                t.run();
            } catch (Throwable e) {
                logFailure(t, e);
            } finally {
                running = null;
            }
        }
    }

    private static void logFailure(SchedulerTask t, Throwable e) {
        String owner = t.getOwner() == null ? "?" : t.getOwner().getName();
        PluginLoader.report("[Server] WARNING Task #" + t.getTaskId() + " for " + owner + " generated an exception", e);
    }

    /** The tasks still queued, in order of scheduling. */
    public List<SchedulerTask> pending() {
        return new ArrayList<>(tasks.values());
    }

    /** The task running right now, or null between tasks. */
    public SchedulerTask currentlyRunning() {
        return running;
    }

    void remove(SchedulerTask task) {
        tasks.remove(task.getTaskId());
    }

    private SchedulerTask schedule(Plugin plugin, Consumer<BukkitTask> body, long delay, long period, boolean async) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        SchedulerTask t = new SchedulerTask(this, nextId++, plugin, body, currentTick + Math.max(1, delay),
                period <= 0 ? 0 : Math.max(1, period), async);
        tasks.put(t.getTaskId(), t);
        return t;
    }

    private SchedulerTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        SchedulerTask t = schedule(plugin, ignored -> task.run(), delay, period, async);
        if (task instanceof BukkitRunnable runnable) {
            runnable.setTask(t);
        }
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false).getTaskId();
    }

    @Override
    public void cancelTask(int taskId) {
        SchedulerTask t = tasks.get(taskId);
        if (t != null) {
            t.cancel();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (SchedulerTask t : new ArrayList<>(tasks.values())) {
            if (t.getOwner() == plugin) {
                t.cancel();
            }
        }
    }

    @Override
    public boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }
}
