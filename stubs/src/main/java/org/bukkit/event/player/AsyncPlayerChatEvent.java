package org.bukkit.event.player;

// Stand-in for the server API: a player sends a chat line. The format takes the player's display name (%1$s) and the message (%2$s).
import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** The server's form; it is always called on the one server thread, and every online player sees the line. */
    public AsyncPlayerChatEvent(boolean async, Player player, String message, Set<Player> recipients) {
        this(player, message);
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    /** A format that does not format two strings is refused: String.format throws an IllegalArgumentException. */
    public void setFormat(String format) {
        String.format(format, "", "");
        this.format = format;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
