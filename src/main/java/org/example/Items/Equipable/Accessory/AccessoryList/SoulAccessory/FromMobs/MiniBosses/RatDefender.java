/*
 * A second bone accessory is built with the same tagging scheme as the other mini-boss
 * accessories, and a player's stored accessory array can be searched for it. getItem returns a
 * fresh stack carrying the is_accessory byte, the accessory_id string and the ID as a custom model
 * data string. isRatDefenderActive reads the slot count from AccessoryManager, fetches an array of
 * that size and scans it for ID.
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

public class RatDefender implements Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * This value is written both into item data and into saved per-player arrays. openBeltGui
     * matches it against the BeltSystem registry, and an ID missing there is logged as unknown.
     */
    private static final String ID = "rat_def";
    @Override
    public String getId() {
        return ID;
    }

    public RatDefender(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // These keys must equal the ones BeltSystem creates, which are the plugin namespace for
        // the flag and Main's namespace for the ID, or its checks will not see this item.
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
    }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.BONE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Мыло.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Защищает вас от грязных созданий.",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The custom model data string repeats the ID so client-side model selection can tell this
        // bone apart from ordinary bones.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        // On belt close, the ID string is what gets stored per slot, while the byte flag is what
        // admits the item into the belt.
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        item.setItemMeta(meta);
        return item;
    }
    public boolean isRatDefenderActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        // A null entry marks an empty slot and simply fails the equality test. If one ID sits in
        // several slots, the first match returns.
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }
}
