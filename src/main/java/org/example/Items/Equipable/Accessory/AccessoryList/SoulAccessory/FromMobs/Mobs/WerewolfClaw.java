/*
 * A bone accessory is defined here, and while a player has it stored, the hunger effect from
 * eating rotten flesh is cancelled. The constructor registers the instance as an event listener,
 * so each new instance handles consume events on its own. onConsume checks isWerewolfClawActive,
 * which scans the player's stored accessory array from AccessoryManager, and then checks the item
 * type. It schedules the effect removal one tick later. The static isWerewolfClawItem identifies
 * the item from its accessory_id tag alone.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Mobs;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Main;

public class WerewolfClaw implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * The same string serves as the registry key, the saved slot value and the tag read by
     * isWerewolfClawItem, so all three must agree.
     */
    private static final String ID = "werewolf_claw";

    @Override
    public String getId() {
        return ID;
    }

    public WerewolfClaw(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");

        // Registration happens at construction, so the handler below is live as soon as the object
        // exists.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.BONE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Лапа оборотня.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Мерзкая.",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        item.setItemMeta(meta);
        return item;
    }

    public boolean isWerewolfClawActive(Player player) {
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
    public void onConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        // The accessory lookup runs on every consume event by any player, before the item type is
        // checked.
        if (!isWerewolfClawActive(player)) return;

        ItemStack consumedItem = event.getItem();
        if (!consumedItem.getType().equals(Material.ROTTEN_FLESH)) return;

        // The hunger effect is applied after the event, so remove it a tick later
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This removes the whole HUNGER effect, whatever its source, not only the part added
            // by this flesh. The delay of 1L equals one server tick.
            player.removePotionEffect(PotionEffectType.HUNGER);
        }, 1L);
    }
    /**
     * Static check that needs no instance. It matches any item whose accessory_id equals ID.
     */
    public static boolean isWerewolfClawItem(ItemStack item) {
        // Items without meta can carry no persistent data, so they are rejected before getItemMeta
        // is called.
        if (item == null || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        // The key is rebuilt on each call from Main's instance, which matches the namespace that
        // instances use when writing accessory_id.
        NamespacedKey idKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        String accessoryId = meta.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);

        // A missing tag gives null from get, and ID.equals(null) returns false.
        return ID.equals(accessoryId);
    }
}
