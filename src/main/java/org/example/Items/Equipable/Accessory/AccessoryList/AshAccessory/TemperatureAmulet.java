/*
 * Defines the temperature amulet accessory, a gold nugget item tagged with the accessory flag, its
 * id and a custom model data string. It is built the same way as the other accessories here.
 * isActive reports whether the player's belt, as read from AccessoryManager, holds this id. The
 * static recipe method takes its result from a fresh instance and its two middle-side ingredients
 * from a cooling amulet and a heating amulet. It then registers a shaped recipe that also uses
 * three ash-bound souls. Constructing an instance registers it as an event listener.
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
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.HeatingAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory.CoolingAmulet;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.AshMaterial;
import org.example.Main;

public class TemperatureAmulet implements Listener, Accessory {

    private final JavaPlugin plugin;
    @SuppressWarnings("unused")
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * Written into each item and compared in isActive; changing it unlinks existing amulets.
     */
    private static final String ID = "temperature_amulet";

    public TemperatureAmulet(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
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
        // Each call returns a new stack, so callers can change their copy without affecting later
        // results.
        ItemStack amulet = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = amulet.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Умеренный амулет.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Почти любой климат вам более не страшен!", ChatColor.GOLD + "Аксессуар."));
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        amulet.setItemMeta(meta);
        return amulet;
    }

    /**
     * Returns true at the first equipped entry equal to the id, and false for an empty array or
     * one that holds only nulls or other ids.
     */
    public boolean isActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);

        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }

        return false;
    }

    public static ShapedRecipe TemperatureAmuletRecipe(JavaPlugin plugin) {
        // Unlike the SpeedBoots recipe, these instances are not unregistered afterwards; the
        // TemperatureAmulet one stays a registered listener because its constructor registers it.
        TemperatureAmulet temperatureAmulet = new TemperatureAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack result = temperatureAmulet.getItem();

        CoolingAmulet coolingAmulet = new CoolingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack coolingItem = coolingAmulet.getItem();

        HeatingAmulet heatingAmulet = new HeatingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack heatingItem = heatingAmulet.getItem();

        NamespacedKey key = new NamespacedKey(plugin, "temperature_amulet_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // The ash-bound soul fills the whole middle column, with H to the left of the centre and C
        // to the right.
        recipe.shape(" A ", "HAC", " A ");
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));
        // The letters are only labels: 'H' is bound to the cooling amulet and 'C' to the heating
        // one, so the cooling amulet goes in the left slot and the heating amulet in the right.
        recipe.setIngredient('H', new RecipeChoice.ExactChoice(coolingItem));
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(heatingItem));

        // The recipe is registered server-wide as soon as this runs; the return value only serves
        // callers that want the recipe object.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
