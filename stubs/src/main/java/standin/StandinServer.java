package standin;

// Stand-in for the server API: the in-memory server behind org.bukkit.Server (worlds, players, recipes, bars, advancements).

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.Keyed;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class StandinServer implements Server {
    private static StandinServer current;

    private final File runDir;
    private final Logger logger = Logger.getLogger("Server");
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final List<Player> onlinePlayers = new PlayerList();
    private final PluginManagerImpl pluginManager = new PluginManagerImpl();
    private final SchedulerImpl scheduler = new SchedulerImpl();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<BossBarImpl> bossBars = new ArrayList<>();
    private final Map<NamespacedKey, BossBarKeyed> keyedBossBars = new LinkedHashMap<>();
    private final Map<NamespacedKey, AdvancementImpl> advancements = new LinkedHashMap<>();
    private final ScoreboardManagerImpl scoreboardManager = new ScoreboardManagerImpl();
    private final UnsafeValues unsafe = this::loadAdvancement;
    private ItemFactory itemFactory;
    /** The changed blocks and the players as the last stop left them (saved.yml in the run directory). */
    private YamlConfiguration saved;

    private StandinServer(File runDir) {
        this.runDir = runDir;
        loadKnownNames();
    }

    /** The running server (the last one started). */
    public static StandinServer get() {
        return current;
    }

    /** Starts a fresh server in runDir: the three worlds, plugin manager, scheduler, game recipes; becomes Bukkit's server. */
    public static StandinServer start(File runDir) {
        runDir.mkdirs();
        installConsoleLogging();
        StandinServer s = new StandinServer(runDir);
        s.worlds.put("world", new WorldImpl("world", World.Environment.NORMAL));
        s.worlds.put("world_nether", new WorldImpl("world_nether", World.Environment.NETHER));
        s.worlds.put("world_the_end", new WorldImpl("world_the_end", World.Environment.THE_END));
        current = s;
        Bukkit.setServer(s);
        s.saved = YamlConfiguration.loadConfiguration(new File(runDir, "saved.yml"));
        s.worlds.forEach((name, w) -> w.loadBlocks(s.saved.getStringList("blocks." + name)));
        // The game's own recipe that the plug-in changes: four netherite scrap and four gold ingots.
        ShapelessRecipe netherite = new ShapelessRecipe(NamespacedKey.minecraft("netherite_ingot"),
                new ItemStack(Material.NETHERITE_INGOT));
        // Only this one game recipe is registered at start, unlike the real server, which begins
        // with every recipe of the game.
        for (int i = 0; i < 4; i++) netherite.addIngredient(Material.NETHERITE_SCRAP).addIngredient(Material.GOLD_INGOT);
        s.addRecipe(netherite);
        return s;
    }

    /** Every log record of a logger without handlers of its own goes to the console through Out as "[name] LEVEL message". */
    private static void installConsoleLogging() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        SimpleFormatter formatter = new SimpleFormatter();
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String name = r.getLoggerName() == null || r.getLoggerName().isEmpty() ? "Server" : r.getLoggerName();
                Out.println("[" + name + "] " + r.getLevel().getName() + " " + formatter.formatMessage(r));
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    Out.println(trace.toString().strip());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    // ---- the contract others code against ----

    public List<Player> onlinePlayers() {
        return onlinePlayers;
    }

    public WorldImpl world(String name) {
        return worlds.get(name);
    }

    public PluginManagerImpl pluginManager() {
        return pluginManager;
    }

    public SchedulerImpl scheduler() {
        return scheduler;
    }

    public Map<NamespacedKey, Recipe> recipes() {
        return recipes;
    }

    public List<BossBarImpl> bossBars() {
        return bossBars;
    }

    public File runDir() {
        return runDir;
    }

    public Logger logger() {
        return logger;
    }

    /** Online players list that remembers every name it has seen, so getOfflinePlayer(uuid) knows it later. */
    private class PlayerList extends ArrayList<Player> {
        @Override
        public boolean add(Player p) {
            remember(p);
            return super.add(p);
        }

        @Override
        public void add(int index, Player p) {
            remember(p);
            super.add(index, p);
        }
    }

    /** The names seen so far, one "uuid name" line each, kept in usercache.txt of the run directory. */
    private File userCache() {
        return new File(runDir, "usercache.txt");
    }

    private void loadKnownNames() {
        try {
            if (userCache().isFile()) {
                for (String line : Files.readAllLines(userCache().toPath(), StandardCharsets.UTF_8)) {
                    String[] parts = line.split(" ", 2);
                    if (parts.length == 2) {
                        knownNames.put(UUID.fromString(parts[0]), parts[1]);
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            logger.warning("cannot read " + userCache() + ": " + e);
        }
    }

    private void remember(Player p) {
        if (p.getName().equals(knownNames.put(p.getUniqueId(), p.getName()))) {
            return;
        }
        StringBuilder text = new StringBuilder();
        knownNames.forEach((id, name) -> text.append(id).append(' ').append(name).append('\n'));
        try {
            Files.writeString(userCache().toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.warning("cannot write " + userCache() + ": " + e);
        }
    }

    /** At stop: each world's changed blocks and each given player's state go to saved.yml (other players' entries stay). */
    public void save(Collection<Player> players) {
        worlds.forEach((name, w) -> saved.set("blocks." + name, w.savedBlocks()));
        for (Player p : players) saved.set("players." + p.getUniqueId(), ((PlayerState) Entities.state(p)).save(advancements.values()));
        try {
            saved.save(new File(runDir, "saved.yml"));
        } catch (IOException e) {
            logger.warning("cannot write saved.yml: " + e);
        }
    }

    /** A player who joins for the first time since the start gets what the last stop saved for him. */
    public void restore(Player p) {
        ConfigurationSection s = saved.getConfigurationSection("players." + p.getUniqueId());
        if (s != null) ((PlayerState) Entities.state(p)).load(s);
    }

    // ---- players ----

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(onlinePlayers));
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // This returns the first online player, in join order, whose name starts with the prefix,
        // unlike Bukkit, which picks the prefix match whose name is closest in length to the given
        // one.
        String prefix = name.toLowerCase();
        for (Player p : onlinePlayers) {
            if (p.getName().toLowerCase().startsWith(prefix)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : onlinePlayers) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : onlinePlayers) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : offline(id, knownNames.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return offline(id, name);
    }

    /** A player who is not online: its UUID and the name last seen for it (null if never seen). */
    private OfflinePlayer offline(UUID id, String name) {
        return (OfflinePlayer) Proxy.newProxyInstance(OfflinePlayer.class.getClassLoader(), new Class<?>[] {OfflinePlayer.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> name;
                    case "getUniqueId" -> id;
                    case "getPlayer" -> getPlayer(id);
                    case "isOnline" -> getPlayer(id) != null;
                    case "hasPlayedBefore" -> knownNames.containsKey(id);
                    case "equals" -> args[0] instanceof OfflinePlayer o && id.equals(o.getUniqueId());
                    case "hashCode" -> id.hashCode();
                    case "toString" -> "OfflinePlayer{" + name + "}";
                    default -> throw new UnsupportedOperationException("stand-in offline player: " + method.getName());
                });
    }

    @Override
    public Entity getEntity(UUID id) {
        for (WorldImpl w : worlds.values()) {
            for (Entity e : w.entityList()) {
                if (e.getUniqueId().equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public int broadcastMessage(String message) {
        List<Player> players = new ArrayList<>(onlinePlayers);
        for (Player p : players) {
            p.sendMessage(message);
        }
        getConsoleSender().sendMessage(message);
        // Every online player gets the message with no permission check, and the count leaves out
        // the console, unlike Bukkit, which sends to holders of its broadcast permission and
        // counts the console among the recipients.
        return players.size();
    }

    // ---- worlds, plug-ins, scheduler ----

    @Override
    public World getWorld(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public int getCurrentTick() {
        return (int) scheduler.currentTick();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return Commands.dispatch(sender, commandLine);
    }

    @Override
    public CommandSender getConsoleSender() {
        // Each call returns a new console sender, unlike Bukkit, which always returns the same
        // one.
        return new ConsoleSender();
    }

    // ---- inventories, items, recipes ----

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new InventoryImpl(holder, InventoryType.CHEST, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        if (itemFactory == null) {
            itemFactory = new ItemFactoryImpl();
        }
        return itemFactory;
    }

    /** Registers the recipe under its key; a key that is already taken keeps its first recipe. */
    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            return false;
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        return recipes.values().iterator();
    }

    // ---- boss bars, scoreboards ----

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        BossBarImpl bar = new BossBarImpl(title, color, style, flags);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) {
        if (keyedBossBars.containsKey(key)) {
            throw new IllegalArgumentException("boss bar " + key + " already exists");
        }
        BossBarKeyed bar = new BossBarKeyed(key, title, color, style, flags);
        bossBars.add(bar);
        keyedBossBars.put(key, bar);
        return bar;
    }

    @Override
    public KeyedBossBar getBossBar(NamespacedKey key) {
        return keyedBossBars.get(key);
    }

    @Override
    public boolean removeBossBar(NamespacedKey key) {
        BossBarKeyed bar = keyedBossBars.remove(key);
        if (bar == null) {
            return false;
        }
        bar.removeAll();
        bossBars.remove(bar);
        return true;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    // ---- advancements ----

    @Override
    public UnsafeValues getUnsafe() {
        return unsafe;
    }

    /** Registers an advancement whose criteria are the keys of the JSON's "criteria" object. */
    private Advancement loadAdvancement(NamespacedKey key, String json) {
        if (advancements.containsKey(key)) {
            throw new IllegalArgumentException("advancement " + key + " already exists");
        }
        // Only the keys of "criteria" are read from the JSON; any other part of the advancement,
        // such as its display or rewards, is ignored here, unlike Bukkit, which loads the whole
        // advancement.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject criteria = root.getAsJsonObject("criteria");
        List<String> names = criteria == null ? List.of() : new ArrayList<>(criteria.keySet());
        AdvancementImpl adv = new AdvancementImpl(key, names);
        advancements.put(key, adv);
        return adv;
    }

    @Override
    public Advancement getAdvancement(NamespacedKey key) {
        return advancements.get(key);
    }
}
