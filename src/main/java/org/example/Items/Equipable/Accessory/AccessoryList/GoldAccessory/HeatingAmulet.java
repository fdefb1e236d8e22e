/*
 * Defines the warm amulet accessory. getItem builds a copper ingot tagged as an accessory with its
 * id, and isHeatingAmuletActive reports whether that id is among the player's equipped accessory
 * slots as kept by the accessory manager. The class implements no listener and registers no
 * events, so any effect of wearing it has to come from code that calls the active check. The
 * static recipe method adds a shaped crafting recipe for the item to the server.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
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

public class HeatingAmulet implements Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    private static final String ID = "heating_amulet";


    public HeatingAmulet(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // The marker key takes the passed plugin's namespace, while the id key takes
        // Main.getInstance()'s namespace.
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack amulet = new ItemStack(Material.COPPER_INGOT);
        ItemMeta meta = amulet.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Тёплый амулет.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Он нагревается в ваших руках.", ChatColor.GOLD + "Аксессуар."));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The custom model data string equals ID, so a resource pack can select the amulet's model
        // by it.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1); // Marking as an accessory
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID); // Unique ID for the accessory

        amulet.setItemMeta(meta);
        return amulet;
    }

    /**
     * It is public so other code can query it. It scans the ids for the player's current slot
     * count, returns true on the first match, and returns false when no slot holds ID, including
     * when the array is empty.
     */
    public boolean isHeatingAmuletActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    public static ShapedRecipe HeatingAmuletRecipe(JavaPlugin plugin) {

        // This instance exists only to produce the result item through getItem.
        HeatingAmulet heatingAmulet = new HeatingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));

        ItemStack amulet = heatingAmulet.getItem();
        // Unlike FireResist, the recipe key reuses ID.
        NamespacedKey key = new NamespacedKey(plugin, ID);
        ShapedRecipe recipe = new ShapedRecipe(key, amulet);
        // Three reward items go on top, with magma blocks beside and below the gold amulet in the
        // centre, and the bottom corners stay empty.
        recipe.shape("RRR",
                "MAM",
                " M ");

        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createGoldAmulet()));
        recipe.setIngredient('M', Material.MAGMA_BLOCK);

        // The recipe is registered with the server here, so callers must not add it a second time.
        Bukkit.addRecipe(recipe);

        return recipe;
    }

}
