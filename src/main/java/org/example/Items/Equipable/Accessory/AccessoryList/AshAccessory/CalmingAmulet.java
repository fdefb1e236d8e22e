/*
 * Defines the calming amulet accessory, an iron nugget item that carries an accessory flag, an id
 * string and a matching custom model data string. isActive reads the player's slot count and
 * equipped ids from the shared AccessoryManager, and reports whether any equipped id equals this
 * accessory's id. The static recipe method builds an instance only to get its item as the result.
 * It then registers a shaped recipe of ash, a diamond empty amulet and a sunflower. Constructing
 * any instance registers it as an event listener with the given plugin.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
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
import org.example.Items.Material.AshMaterial;
import org.example.Items.Material.EmptyAmulets;
import org.example.Main;

public class CalmingAmulet implements Listener, Accessory {

    private final JavaPlugin plugin;
    @SuppressWarnings("unused")
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    /**
     * This key uses the namespace of the plugin passed in, while the id key below always uses
     * Main's instance; both keys end up on every item getItem builds.
     */
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * Written into each item's data and model strings and compared against belt entries in
     * isActive, so changing it stops existing items from matching.
     */
    private static final String ID = "calming_amulet";

    public CalmingAmulet(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        // Taken from the Main singleton, so Main must be set up before any instance is built.
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack amulet = new ItemStack(Material.IRON_NUGGET);
        ItemMeta meta = amulet.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Успокаивающий амулет.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Ваш рассудок приходит в норму.", ChatColor.GOLD + "Аксессуар."));
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);
        // The byte 1 marks the stack as an accessory and the id string says which one, so other
        // code can recognise the item by these two keys.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        amulet.setItemMeta(meta);
        return amulet;
    }

    public boolean isActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);

        // ID.equals is called on the constant, so a null entry for an empty slot compares false
        // instead of throwing. For example, {null, "calming_amulet"} gives false and then true.
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The plugin argument only names the recipe key; the amulet itself is built with Main's
     * instance and a new BeltItem.
     */
    public static ShapedRecipe CalmingAmuletRecipe(JavaPlugin plugin) {
        CalmingAmulet calmingAmulet = new CalmingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack result = calmingAmulet.getItem();

        NamespacedKey key = new NamespacedKey(plugin, "calming_amulet_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // The diamond amulet goes in the top middle, three ash across the middle row and the
        // sunflower in the bottom middle; the corners stay empty.
        recipe.shape(" A ", "RRR", " S ");
        recipe.setIngredient('S', Material.SUNFLOWER);
        // ExactChoice needs stacks that match the created ash item, so an ordinary item of the
        // same material does not count.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createDiamondAmulet()));

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
