package standin;

// Stand-in for the server API: the server console as a command sender.
import org.bukkit.command.CommandSender;

/** The console: named "CONSOLE", an operator with every permission; its messages go to the console. */
public class ConsoleSender implements CommandSender {
    private static final ConsoleSender INSTANCE = new ConsoleSender();

    public static ConsoleSender get() {
        return INSTANCE;
    }

    @Override
    public void sendMessage(String message) {
        Out.println("[console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
