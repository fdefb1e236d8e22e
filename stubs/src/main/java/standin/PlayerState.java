/*
 * Adds a player's name, messages, inventory, open menu, statistics, recipes and experience to the
 * entity state, and runs death, respawn and item pickup from the tick.
 */
package standin;

// Stand-in for the server API: the state and behaviour behind a player proxy (on top of EntityState).

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Level, exp, food, saturation, game mode, op, sneaking and the like are plain properties (see EntityHandler). */
public class PlayerState extends EntityState {
    final String name;
    private boolean playedBefore;
    /** Every line sent to this player: chat, action bars and titles, as printed. */
    public final List<String> messages = new ArrayList<>();
    private PlayerInventory inventory;
    private InventoryView openView;
    private final Map<String, Integer> statistics = new HashMap<>();
    private final Set<NamespacedKey> recipes = new HashSet<>();

    public PlayerState(String name, UUID uuid, Location location, boolean playedBefore) {
        super(EntityType.PLAYER, uuid, location);
        this.name = name;
        this.playedBefore = playedBefore;
        props.put("FoodLevel", 20);
        props.put("Saturation", 5f);
        props.put("Level", 0);
        props.put("Exp", 0f);
        props.put("GameMode", GameMode.SURVIVAL);
        props.put("Op", false);
    }

    private Player player() {
        return (Player) self;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        Object shown = props.get("DisplayName");
        return shown != null ? shown.toString() : name;
    }

    public String getPlayerListName() {
        Object listed = props.get("PlayerListName");
        return listed != null ? listed.toString() : name;
    }

    /** The server's main scoreboard until another one is set. */
    public Scoreboard getScoreboard() {
        Object board = props.get("Scoreboard");
        return board != null ? (Scoreboard) board : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public boolean isOnline() {
        StandinServer server = StandinServer.get();
        return server != null && server.onlinePlayers().contains(self);
    }

    /** Whether the server knew this player before its current login. */
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** Logging in again after quitting: the server knows the player from then on. */
    void rejoin() {
        playedBefore = true;
    }

    @Override
    public boolean isValid() {
        return !isDead() && isOnline();
    }

    @Override
    double eyeHeight() {
        return Boolean.TRUE.equals(props.get("Sneaking")) ? 1.27 : 1.62;
    }

    // ---- output

    private void show(String line) {
        messages.add(line);
        Out.println("[" + name + "] " + line);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendActionBar(String text) {
        show("[action bar] " + text);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("[title] " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public Player.Spigot spigot() {
        return (type, components) -> {
            String legacy = BaseComponent.toLegacyText(components);
            String text = legacy.startsWith("§f") ? legacy.substring(2) : legacy;
            if (type == ChatMessageType.ACTION_BAR) {
                sendActionBar(text);
            } else {
                sendMessage(text);
            }
        };
    }

    // ---- inventory

    @Override
    public PlayerInventory getInventory() {
        if (inventory == null) inventory = new PlayerInventoryImpl(player());
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        if (equipment == null) equipment = new EntityEquipmentImpl(getInventory());
        return equipment;
    }

    public ItemStack getItemInHand() {
        return getInventory().getItemInMainHand();
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        String title = top instanceof InventoryImpl impl && impl.getTitle() != null ? impl.getTitle() : top.getType().name();
        // No InventoryOpenEvent is called, so a listener cannot cancel the opening, unlike Bukkit.
        openView = new InventoryViewImpl(player(), top, title);
        Out.println("[" + name + "] [menu] " + title);
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && !item.getType().isAir()) Out.println("[" + name + "] [menu] " + slot + ": " + Console.describe(item));
        }
        return openView;
    }

    /** Closes the open view with its close event (a listener may open another one meanwhile). */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        call(new InventoryCloseEvent(view));
        // What was left on the cursor, and an anvil's inputs, go back into the inventory, or to the ground when it is
        // full.
        List<ItemStack> back = new ArrayList<>(Arrays.asList(view.getCursor()));
        view.setCursor(null);
        if (view.getTopInventory() instanceof AnvilInventory anvil) {
            for (int slot = 0; slot < 2; slot++) {
                back.add(anvil.getItem(slot));
                anvil.setItem(slot, null);
            }
        }
        for (ItemStack item : back) {
            if (item != null) getInventory().addItem(item).values().forEach(rest -> Entities.dropItem(location, rest));
        }
    }

    /** The open view, or null when the player looks at nothing but the world. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    // ---- progress

    public int getStatistic(Statistic statistic) {
        // Typed statistics are not rejected here, unlike Bukkit, which throws
        // IllegalArgumentException when a statistic that needs a block, item or entity is read
        // without one.
        return statistics.getOrDefault(statistic.name(), 0);
    }

    public int getStatistic(Statistic statistic, EntityType entityType) {
        return statistics.getOrDefault(statistic.name() + ":" + entityType, 0);
    }

    public void setStatistic(Statistic statistic, int value) {
        statistics.put(statistic.name(), value);
    }

    void incrementStatistic(Statistic statistic, int amount) {
        statistics.merge(statistic.name(), amount, Integer::sum);
    }

    void incrementStatistic(Statistic statistic, EntityType entityType, int amount) {
        statistics.merge(statistic.name() + ":" + entityType, amount, Integer::sum);
    }

    public boolean discoverRecipe(NamespacedKey key) {
        return recipes.add(key);
    }

    public boolean hasDiscoveredRecipe(NamespacedKey key) {
        return recipes.contains(key);
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return ((AdvancementImpl) advancement).progressOf(player());
    }

    /** Adds experience points, levelling up as the points fill each level. */
    public void giveExp(int amount) {
        int level = number("Level").intValue();
        double points = number("Exp").doubleValue() * pointsFor(level) + amount;
        while (points >= pointsFor(level)) {
            points -= pointsFor(level);
            level++;
        }
        props.put("Level", level);
        // A negative amount never lowers the level, since the progress is only clamped to zero
        // within it, whereas the server takes levels away; no total experience is tracked either.
        props.put("Exp", (float) (Math.max(0, points) / pointsFor(level)));
    }

    private static int pointsFor(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    // ---- actions

    public Projectile launchProjectile(Class<?> kind) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == kind) {
                Location eye = getEyeLocation();
                Projectile p = (Projectile) Entities.spawn(eye.clone().add(eye.getDirection()), t);
                p.setShooter(player());
                // Every kind leaves at speed 1.5, whereas Bukkit launches some projectiles, such
                // as arrows, faster.
                p.setVelocity(eye.getDirection().multiply(1.5));
                return p;
            }
        }
        throw new IllegalArgumentException("no projectile type for " + kind.getName());
    }

    // ---- damage, death, respawn

    @Override
    boolean canBeHurt() {
        Object mode = props.get("GameMode");
        return super.canBeHurt() && mode != GameMode.CREATIVE && mode != GameMode.SPECTATOR;
    }

    /** PlayerDeathEvent over the whole inventory: kept items stay, drops fall; the player respawns next tick. */
    @Override
    void die() {
        dead = true;
        health = 0;
        PlayerInventory inv = getInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inv.getContents()) {
            if (s != null && s.getType() != Material.AIR) drops.add(s.clone());
        }
        int exp = Math.min(number("Level").intValue() * 7, 100);
        PlayerDeathEvent event = new PlayerDeathEvent(player(), drops, exp, deathMessage());
        call(event);
        if (event.getDeathMessage() != null) Out.println("[server] " + event.getDeathMessage());
        // The event's keep-inventory and keep-level flags are not read: the inventory is always
        // cleared and the level reset, unlike the server, which honours those flags.
        inv.clear();
        for (ItemStack kept : event.getItemsToKeep()) inv.addItem(kept);
        dropAll(event.getDrops());
        props.put("Level", 0);
        props.put("Exp", 0f);
        effects.clear();
        setFireTicks(0);
        leaveVehicle();
        countKill();
    }

    private String deathMessage() {
        // Only this message and the plain "died" one exist, unlike the server's message for each
        // cause.
        if (getLastDamageCause() instanceof EntityDamageByEntityEvent by) {
            Entity damager = by.getDamager() instanceof Projectile p && p.getShooter() != null ? p.getShooter() : by.getDamager();
            return name + " was slain by " + damager.getName();
        }
        return name + " died";
    }

    /** Back at the spawn of the first world with full health and food, then PlayerRespawnEvent. */
    void respawn() {
        dead = false;
        killer = null;
        health = getMaxHealth();
        props.put("FoodLevel", 20);
        props.put("Saturation", 5f);
        // The teleport comes before the event, so a respawn location set by a listener is ignored
        // and beds or anchors are never used, unlike the server; respawn also happens on the next
        // tick without the client asking.
        teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        call(new PlayerRespawnEvent(player()));
    }

    /** Each tick: respawn when dead, time since rest, then pick up the items lying within reach. */
    @Override
    void tick() {
        if (dead) {
            if (isOnline()) respawn();
            return;
        }
        incrementStatistic(Statistic.TIME_SINCE_REST, 1);
        super.tick();
        if (isDead() || props.get("GameMode") == GameMode.SPECTATOR) return;
        for (Entity e : getWorld().getNearbyEntities(location, 1, 0.5, 1)) {
            if (e instanceof Item item && !item.isDead() && Entities.state(item).number("PickupDelay").intValue() <= 0) {
                pickUp(item);
            }
        }
    }

    private void pickUp(Item item) {
        call(new EntityPickupItemEvent(player(), item));
        // Cancelling the pickup event does not stop the pickup here, only removing the item does,
        // unlike Bukkit, where a cancelled event leaves the item on the ground.
        if (item.isDead()) return;
        Map<Integer, ItemStack> left = getInventory().addItem(item.getItemStack().clone());
        if (left.isEmpty()) {
            item.remove();
        } else {
            item.setItemStack(left.values().iterator().next());
        }
    }

    // ---- kept in the run folder across a restart (see StandinServer.save)

    /** Inventory (armour included), awarded criteria, recipes, persistent data, location, level, exp, health, food, op. */
    Map<String, Object> save(Collection<AdvancementImpl> advancements) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("inventory", Arrays.asList(getInventory().getContents()));
        List<String> awarded = new ArrayList<>();
        advancements.forEach(a -> a.awarded(player()).forEach(c -> awarded.add(a.getKey() + " " + c)));
        m.put("advancements", awarded);
        m.put("recipes", recipes.stream().map(NamespacedKey::toString).toList());
        m.put("pdc", ((PdcImpl) getPersistentDataContainer()).serialize());
        m.put("location", location);
        m.put("health", health);
        for (String key : List.of("Level", "Exp", "FoodLevel", "Op")) m.put(key, props.get(key));
        return m;
    }

    void load(ConfigurationSection s) {
        getInventory().setContents(s.getList("inventory").toArray(new ItemStack[0]));
        for (String line : s.getStringList("advancements")) {
            String[] keyAndCriterion = line.split(" ");
            if (Bukkit.getAdvancement(NamespacedKey.fromString(keyAndCriterion[0])) instanceof AdvancementImpl a) a.awarded(player()).add(keyAndCriterion[1]);
        }
        s.getStringList("recipes").forEach(key -> recipes.add(NamespacedKey.fromString(key)));
        pdc = PdcImpl.deserialize(MetaImpl.asMap(s.get("pdc")));
        location = s.getLocation("location");
        health = s.getDouble("health");
        props.put("Level", s.getInt("Level"));
        props.put("Exp", (float) s.getDouble("Exp"));
        props.put("FoodLevel", s.getInt("FoodLevel"));
        props.put("Op", s.getBoolean("Op"));
    }

    @Override
    public String toString() {
        return "Player " + name;
    }
}
