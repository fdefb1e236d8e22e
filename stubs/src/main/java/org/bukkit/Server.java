/*
 * Declares only the server methods the plug-in calls, a small part of Bukkit's Server interface,
 * and has no behaviour of its own.
 */
package org.bukkit;

// Stand-in for the server API: Server, written from the plug-in's callers (Bukkit's static methods delegate here).

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.advancement.Advancement;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    Entity getEntity(UUID id);

    World getWorld(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Logger getLogger();

    int broadcastMessage(String message);

    Inventory createInventory(InventoryHolder holder, int size, String title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags);

    KeyedBossBar getBossBar(NamespacedKey key);

    boolean removeBossBar(NamespacedKey key);

    ScoreboardManager getScoreboardManager();

    boolean addRecipe(Recipe recipe);

    Recipe getRecipe(NamespacedKey key);

    boolean removeRecipe(NamespacedKey key);

    Iterator<Recipe> recipeIterator();

    UnsafeValues getUnsafe();

    Advancement getAdvancement(NamespacedKey key);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    ItemFactory getItemFactory();

    int getCurrentTick();
}
