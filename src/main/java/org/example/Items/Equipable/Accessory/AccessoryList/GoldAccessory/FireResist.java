/*
 * Defines a fire-resistance accessory that is worn through the shared accessory manager. getItem
 * builds a crying obsidian item tagged with its id, and the event handlers read the player's
 * equipped accessory ids to decide whether to cancel fire, fire tick, lava and hot floor damage,
 * or to grant an advancement while in lava. Fire protection is time-limited per player through a
 * map of first-contact times that only the damage handler uses. The static recipe method builds an
 * instance, which registers itself as a listener, and adds a shaped recipe to the server.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class FireResist implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    /**
     * The marker key is namespaced by the plugin passed in, while the id key below is namespaced
     * by Main.getInstance().
     */
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * Holds the first fire contact time in milliseconds for each player UUID. An entry stays until
     * a hit after the protection window removes it, so the window counts from the first hit, not
     * the latest one.
     */
    private final HashMap<UUID, Long> fireContactTimestamps = new HashMap<>();
    private final long fireProtectionDuration = 3000; // 3 секунды в миллисекундах

    private static final String ID = "fire_resist";

    public FireResist(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        // Registering here means every instance receives events, including the one made in
        // FireResistRecipe.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.CRYING_OBSIDIAN);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "Капля Закалённой Лавы.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "К удивлению, этот огонь тушит другой.", ChatColor.GOLD + "Аксессуар."));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The custom model data string equals ID, so a resource pack can pick a model for this
        // item by that string.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1); // Marking as an accessory
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID); // Unique ID for the accessory

        item.setItemMeta(meta);
        return item;
    }

    private boolean isFireResistActive(Player player) {
        // Gets the slot count first and asks the manager for that many ids. A null slot never
        // equals ID, so it simply does not match.
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // This runs for every player whether or not the accessory is equipped. Because getItem
        // always sets meta, the accessory item cannot be placed, and any other crying obsidian
        // that carries meta is blocked as well.
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // Проверяем, является ли блок CRYING_OBSIDIAN и есть ли у предмета в руке метаданные
        if (block.getType() == Material.CRYING_OBSIDIAN && event.getItemInHand().hasItemMeta()) {
            // Отменяем установку блока
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Everything below, including the HOT_FLOOR case, applies only while the accessory is
        // equipped.
        if (!isFireResistActive(player)) return;

        if (event.getCause() == EntityDamageEvent.DamageCause.FIRE || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK || event.getCause() == EntityDamageEvent.DamageCause.LAVA) {
            // Определяем игрока, который получил урон от огня или лавы
            UUID uuid = player.getUniqueId();

            long now = System.currentTimeMillis();

            // putIfAbsent keeps the earliest time. With a first hit at t=0, a hit at 2500 ms is
            // cancelled, one at 3200 ms goes through and clears the entry, and the next hit at
            // 3700 ms starts a new window and is cancelled again.
            fireContactTimestamps.putIfAbsent(uuid, now);
            long firstContactTime = fireContactTimestamps.get(uuid);

            // The boundary is inclusive, so a hit exactly 3000 ms after first contact is still
            // cancelled.
            if (now - firstContactTime <= fireProtectionDuration) {
                event.setCancelled(true);
                // Setting fire ticks to zero extinguishes the player as the hit is cancelled.
                player.setFireTicks(0);
            } else {
                // Сбрасываем таймер, если прошло больше 3 секунд
                fireContactTimestamps.remove(uuid);
            }
        }
        // Magma block damage is cancelled with no time limit.
        if (event.getCause() == EntityDamageEvent.DamageCause.HOT_FLOOR) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    private void onPlayerLavaMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isFireResistActive(player)) return;
        Block block = player.getLocation().getBlock();
        // Checks only the block at the player's position, and runs on every move event, so the
        // grant call repeats for each move made in lava.
        if (block.getType().equals(Material.LAVA)) Main.getInstance().getAdvancementManager().grantAdvancement(player,"fire_res_use");
    }

    public static ShapedRecipe FireResistRecipe(JavaPlugin plugin) {

        // Only getItem is used from this instance, but constructing it also registers its event
        // handlers with the server.
        FireResist fireResist = new FireResist(Main.getInstance(), new BeltItem(Main.getInstance()));

        ItemStack item = fireResist.getItem();
        // The recipe key is "fire_res", not ID.
        NamespacedKey key = new NamespacedKey(plugin, "fire_res");
        ShapedRecipe recipe = new ShapedRecipe(key, item);
        recipe.shape("OOO",
                "RIR",
                " A ");

        // ExactChoice slots accept only items matching the given stacks including their meta,
        // unlike the plain materials used for O and I.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('I', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createGoldAmulet()));

        // The recipe is added to the server before it is returned, so callers receive an already
        // registered recipe.
        Bukkit.addRecipe(recipe);

        return recipe;
    }

}
