/*
 * Defines an experience-themed accessory item and a static check of whether a player has it
 * equipped. Each constructor call records the new instance in a static field. hasActiveBuff
 * answers through whichever instance was built last, using the accessory manager's slot contents.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Main;

public class StrangerBuff implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;
    /**
     * Set by every constructor call, so later constructions replace earlier ones.
     */
    private static StrangerBuff instance;
    private static final String ID = "stranger_buff_acs";

    public StrangerBuff(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        instance = this;
    }
    @Override
    public String getId() {
        return ID;
    }
    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "Опыт-ность.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Накопленные знания удваивают некоторый ваш опыт.",
                ChatColor.GOLD + "Аксессуар.",
                ChatColor.GOLD + "Только для странников."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // The byte flag and id string let id lookups recognise this bottle as the accessory rather
        // than an ordinary experience bottle.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);
        return item;
    }
    /**
     * True when any slot the manager reports for the player's slot count holds this id; null
     * entries fail the comparison.
     */
    public boolean isStrangerBuffActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasActiveBuff(Player player) {
        // Returns false until some StrangerBuff has been constructed, so callers can check a
        // player without holding an instance of their own.
        if (instance == null) return false;
        return instance.isStrangerBuffActive(player);
    }
}
