package org.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;
import standin.Out;
import standin.PluginLoader;
import standin.StandinServer;

/**
 * Starts the stand-in server in a fresh folder, loads and enables the plug-in through Main as the console does, and
 * drives it with console lines.
 */
public abstract class PluginTest {
    protected StandinServer server;
    protected Main plugin;
    protected Console console;
    protected File runDir;

    @BeforeEach
    void startServer() throws Exception {
        runDir = Files.createTempDirectory("eclipse-test").toFile();
        Out.clear();
        restart();
    }

    /** Stops the plug-in if it runs, then starts a new server and plug-in on the same run folder. */
    protected void restart() {
        if (plugin != null && plugin.isEnabled()) console.stop();
        server = StandinServer.start(runDir);
        plugin = (Main) PluginLoader.load(getClass().getClassLoader(), runDir);
        PluginLoader.enable(plugin);
        console = new Console(server, plugin);
    }

    /**
     * Runs the first tick and ends the world event that the hourly check may have started on it (one time in three),
     * so that a test's health and mob counts are its own.
     */
    protected void calm() {
        run("tick 1");
        GameEvent event = plugin.getEventManager().getCurrentEvent();
        if (event != null) event.end();
    }

    @AfterEach
    void stopServer() {
        if (plugin.isEnabled()) console.stop();
    }

    protected Player join(String name) {
        return console.join(name);
    }

    protected void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    /**
     * Joins an op of the faction at the level in a calm world, with the faction menu shut and an empty inventory.
     */
    protected Player member(String name, String faction, int level) {
        Player player = join(name);
        calm();
        player.setOp(true);
        run("/faction set " + name + " " + faction, "/faction level " + name + " " + level);
        player.closeInventory();
        player.getInventory().clear();
        return player;
    }

    /** The first stack in the player's inventory whose display name contains the text, or null. */
    protected ItemStack find(Player player, String name) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().contains(name)) return item;
        }
        return null;
    }

    /** Takes the first stack of the hotbar or storage whose display name contains the text in hand. */
    protected void hold(Player player, String name) {
        for (int i = 0; i < 36; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().contains(name)) {
                run(player.getName() + " slot " + i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    protected boolean saw(String text) {
        return Out.LINES.stream().anyMatch(l -> l.contains(text));
    }

    protected void assertSaw(String text) {
        assertTrue(saw(text), "expected a line with: " + text + "\n" + String.join("\n", Out.LINES));
    }
}
