/*
 * A bone accessory item is defined here, along with a check of whether a given player has it
 * stored. getItem builds a new stack on each call and tags it with the shared is_accessory byte
 * and the accessory_id string that BeltSystem reads back. isEntDefenderActive first asks
 * AccessoryManager for the player's slot count. It then requests an array of that length and
 * returns true at the first entry equal to ID.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Main;

public class EntDefender implements Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * BeltSystem registers the accessory under this value and saves it into player arrays, so a
     * changed ID no longer matches entries saved earlier.
     */
    private static final String ID = "ent_def";
    @Override
    public String getId() {
        return ID;
    }

    public EntDefender(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // accessoryKey takes the namespace of the passed plugin, while accessoryIdKey takes
        // Main's. BeltSystem builds both keys the same way, and lookups depend on that match.
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
    }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.BONE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_GREEN + "Лесной оберег.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "От него пахнет хвоей.",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // Putting the ID in the custom model data strings lets the client pick a model by ID,
        // since the material alone is a plain bone.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // BeltSystem.isAccessory tests for this byte value of 1, and onInventoryClose saves the
        // string stored next to it.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        item.setItemMeta(meta);
        return item;
    }
    public boolean isEntDefenderActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        // Empty slots come back as null, and ID.equals(null) is false, so they are skipped without
        // a separate check.
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }
}
