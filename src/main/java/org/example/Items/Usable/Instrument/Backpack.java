/*
 * Provides a portable storage item: a rabbit hide marked with a unique_id string that opens an
 * 18-slot inventory. Only the first slots are usable; their number grows with the player's level,
 * and red panes fill the rest. Opening builds the inventory, fills it from backpacks/<player
 * UUID>.yml and records it in backpackMap. Clicks on locked slots are cancelled, and closing saves
 * the inventory and drops the map entry. Contents are stored per player, not per item, so any
 * backpack a player opens shows the same contents. Crafting is limited by faction and level, and
 * the recipe factory also creates and registers a listener instance.
 */
package org.example.Items.Usable.Instrument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Lore.Factions.Player.Levels;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class Backpack implements Listener, CommandExecutor {
    private final Main plugin;
    private final PlayerLevelManager playerLevelManager;
    /**
     * Holds, per player UUID, the inventory object opened from a backpack. onClick and onClose
     * compare against it by identity, so another inventory that happens to share the title is
     * ignored.
     */
    private final Map<UUID, Inventory> backpackMap = new HashMap<>();

    public Backpack(Main plugin, PlayerLevelManager playerLevelManager) {
        this.plugin = plugin;
        this.playerLevelManager = playerLevelManager;
        // Every construction registers this instance's handlers again, so each new Backpack adds
        // one more set of listeners.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }


    /**
     * Each call stores a new random UUID string. isBackpack only checks that the key is present,
     * and storage is keyed by player, so the value itself is never read.
     */
    public static ItemStack createBackpack() {
        ItemStack item = new ItemStack(Material.RABBIT_HIDE);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(ChatColor.GOLD + "Рюкзачок");
        meta.setLore(List.of(
                ChatColor.GRAY + "Содержимое крепко привязано к вашей... душе?",
                ChatColor.GOLD + "Проще говоря - переносной эндерчест."
        ));
        meta.setCustomModelData(103);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("backpack"));
        meta.setCustomModelDataComponent(cmdComponent);
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "unique_id");
        String uuid = UUID.randomUUID().toString();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, uuid);
        item.setItemMeta(meta);
        return item;
    }

    private int getPlayerLevel(Player player) {
        return playerLevelManager.getPlayerLevel(player.getUniqueId()).getLevel();
    }

    /**
     * Levels up to 3 get 6 slots. Levels 4 to 10 scale linearly from 7 to 18, and levels above 10
     * are clamped to 10. For example, level 7 gives fraction 3/6 = 0.5, then 7 + 0.5 × 11 = 12.5,
     * which rounds to 13. Level 4 gives 7 and level 15 gives 18.
     */
    private int getUnlockedSlotsForPlayer(Player player) {
        int level = getPlayerLevel(player);
        if (level <= 3) {
            return 6;
        }

        int minLevel = 4;
        int maxLevel = 10;
        int minSlots = 7;
        int maxSlots = 18;

        if (level > maxLevel) {
            level = maxLevel;
        }

        double fraction = (double) (level - minLevel) / (maxLevel - minLevel);
        int slots = (int) Math.round(minSlots + fraction * (maxSlots - minSlots));
        return slots;
    }

    private Inventory createBackpackInventory(Player player) {
        // The size is fixed at 18, and the clamp above keeps unlocked at 18 or less, so the
        // clearing loop stays inside the inventory.
        int size = 18;
        Inventory inv = Bukkit.createInventory(null, size, ChatColor.DARK_GREEN + "Рюкзачок");

        int unlocked = getUnlockedSlotsForPlayer(player);

        ItemStack blocker = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = blocker.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "Требуется повышение уровня");
            blocker.setItemMeta(meta);
        }

        // Every slot is filled with the blocker first, then the first 'unlocked' slots are
        // cleared, leaving a single contiguous block of usable slots at the start.
        for (int i = 0; i < size; i++) {
            inv.setItem(i, blocker);
        }

        for (int i = 0; i < unlocked; i++) {
            inv.setItem(i, null);
        }
        return inv;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (event.getItem() == null || !isBackpack(event.getItem())) return;
        Player player = event.getPlayer();
        // The event is cancelled so the hide's own interaction does not happen. Any action, left
        // or right click, opens the backpack.
        event.setCancelled(true);
        Inventory backpack = createBackpackInventory(player);
        // When a save file exists, every slot is replaced by its saved content, except a saved
        // blocker pane: the layout made for the current level stands. Empty saved slots become empty.
        loadBackpack(player.getUniqueId(), backpack);
        // The inventory is recorded before it is opened, so the click and close handlers recognise
        // it from the first event.
        backpackMap.put(player.getUniqueId(), backpack);
        player.openInventory(backpack);
        player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1f, 1f);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!ChatColor.stripColor(event.getView().getTitle()).equals("Рюкзачок")) return;
        Player player = (Player) event.getPlayer();
        Inventory inv = event.getInventory();
        // A closed inventory that is not the one recorded for this player is neither saved nor
        // removed from the map.
        if (backpackMap.get(player.getUniqueId()) != inv) return;
        saveBackpack(player.getUniqueId(), inv);
        backpackMap.remove(player.getUniqueId());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!ChatColor.stripColor(event.getView().getTitle()).equals("Рюкзачок")) return;
        // Raw slots 0 to 17 are the backpack and higher numbers are the player's own inventory, so
        // the slot < size test leaves the player's inventory usable. At level 1, for example,
        // unlocked is 6 and raw slots 6 to 17 are cancelled.
        int slot = event.getRawSlot();
        Player player = (Player) event.getWhoClicked();
        Inventory inv = event.getView().getTopInventory();
        if (backpackMap.get(player.getUniqueId()) != inv) return;
        // The limit is computed from the level at click time, not from the value used when the
        // inventory was built.
        int unlocked = getUnlockedSlotsForPlayer(player);
        if (slot < inv.getSize() && slot >= unlocked) {
            event.setCancelled(true);
        }
    }

    /**
     * An item counts as a backpack when it is a rabbit hide, its stripped name equals "Рюкзачок"
     * ignoring case, and it has any unique_id string.
     */
    private boolean isBackpack(ItemStack item) {
        if (item == null || item.getType() != Material.RABBIT_HIDE) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName() || !ChatColor.stripColor(meta.getDisplayName()).equalsIgnoreCase("Рюкзачок")) {
            return false;
        }
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "unique_id");
        return meta.getPersistentDataContainer().has(key, PersistentDataType.STRING);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if (!isBackpack(result)) return;
        Player player = (Player) event.getView().getPlayer();
        // The craft result is cleared unless the viewer is in the STRANGER faction and also passes
        // plugin.hasLevel(player, 3).
        if (Levels.getInstance().getFaction(player) != Levels.Faction.STRANGER || !plugin.hasLevel(player, 3)) {
            event.getInventory().setResult(null);
        }
    }

    private void saveBackpack(UUID uuid, Inventory inv) {
        // There is one file per player UUID in the data folder's backpacks subfolder. If saving
        // throws IOException, the stack trace is printed and the contents are not written.
        File file = new File(plugin.getDataFolder() + "/backpacks", uuid + ".yml");
        FileConfiguration config = new YamlConfiguration();
        for (int i = 0; i < inv.getSize(); i++) {
            // All slots are written, including nulls and blocker panes; loadBackpack skips the
            // panes, so a level-up opens the slots they held.
            config.set("slot." + i, inv.getItem(i));
        }
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBackpack(UUID uuid, Inventory inv) {
        File file = new File(plugin.getDataFolder() + "/backpacks", uuid + ".yml");
        // Without a save file, the inventory keeps the fresh layout: empty unlocked slots and
        // blocker panes.
        if (!file.exists()) return;
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = config.getItemStack("slot." + i);
            // Saved blockers are recognised by their stripped display name alone.
            if (item != null && "Требуется повышение уровня".equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) continue;
            inv.setItem(i, item);
        }
    }

    public void giveBackpack(Player player) {
        // addItem returns the stacks that did not fit, and each of them is dropped at the player's
        // location.
        for (ItemStack leftover : player.getInventory().addItem(createBackpack()).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any player who runs the command receives one backpack. Other senders get a message, and
        // returning true in both cases stops Bukkit from printing a usage line.
        if (sender instanceof Player player) {
            giveBackpack(player);
            return true;
        }
        sender.sendMessage("Только игроки могут использовать эту команду!");
        return true;
    }

    /**
     * Constructs a Backpack, which registers another listener, then registers a shaped recipe. The
     * pattern has leather on the top and bottom rows, an ender pearl in the centre and the
     * sacrifice reward item on each side. The result's unique_id is generated once here, so every
     * item crafted from this recipe carries that same value.
     */
    public static ShapedRecipe StrangerBackpackRecipe(JavaPlugin plugin) {
        new Backpack(Main.getInstance(), Main.getInstance().getLevelManager());
        ItemStack backpack = Backpack.createBackpack();
        NamespacedKey key = new NamespacedKey(plugin, "backpack");
        ShapedRecipe recipe = new ShapedRecipe(key, backpack);
        recipe.shape(
                "LLL",
                "RER",
                "LLL"
        );
        // ExactChoice accepts only an item matching the one returned by createRewardItem(), not
        // just any item of its material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('E', Material.ENDER_PEARL);
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
