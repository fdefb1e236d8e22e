package standin;

// Stand-in for the server API: a task queued in the stand-in scheduler (behind BukkitTask).
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** One scheduled task: what to run, when it is next due, and its period (0 for a one-shot task). */
public final class SchedulerTask implements BukkitTask {
    private final SchedulerImpl scheduler;
    private final int id;
    private final Plugin owner;
    private final Consumer<BukkitTask> body;
    private final long period;
    private final boolean async;
    long nextRun;
    private boolean cancelled;

    SchedulerTask(SchedulerImpl scheduler, int id, Plugin owner, Consumer<BukkitTask> body, long nextRun,
                  long period, boolean async) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.body = body;
        this.nextRun = nextRun;
        this.period = period;
        this.async = async;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return owner;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
        scheduler.remove(this);
    }

    public boolean isSync() {
        return !async;
    }

    public boolean isRepeating() {
        return period > 0;
    }

    public long period() {
        return period;
    }

    /** The tick this task runs next. */
    public long nextRun() {
        return nextRun;
    }

    void run() {
        body.accept(this);
    }

    @Override
    public String toString() {
        return "Task #" + id + (owner == null ? "" : " for " + owner.getName())
                + (period > 0 ? " every " + period + " ticks" : "") + ", next at tick " + nextRun;
    }
}
