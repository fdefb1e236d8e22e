/*
 * Defines the coin, the two flasks and the flight core as tagged item stacks, and registers
 * crafting recipes for the flasks and the core. Each create method sets a name and lore, then
 * stores a byte 1 under its own key in the item's persistent data, namespaced by the plugin from
 * Main.getInstance(). Each recipe method builds a fresh result, adds the recipe with
 * Bukkit.addRecipe and returns it. Slots naming custom items use ExactChoice, so they take only
 * stacks matching items built by SacrificeMaterials, Blood, AshMaterial, Souls or this class.
 */
package org.example.Items.Material;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class OtherMaterials {
    //Гальки
    public static ItemStack createCoin() {
        ItemStack itemStack = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Галька.");
        meta.setLore(List.of(ChatColor.GRAY + "Валюта."));
        // This early setItemMeta carries only the name and lore; the model string and tag added
        // after it reach the stack through the second call before return.
        itemStack.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("coin"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "coin");
        // The stored value is 1 for every item in this class; what tells the items apart is the
        // key.
        container.set(key, PersistentDataType.BYTE, (byte) (1));
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    //Бесконечной ёмкости ====================
    public static ItemStack createFlask(){
        // Unlike the coin, the flasks get no model-data string, so only their name, lore and the
        // "flask" tag mark them.
        ItemStack itemStack = new ItemStack(Material.GLASS);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Бесконечная ёмкость");
        meta.setLore(List.of(ChatColor.GRAY + "Лучше не пихать внутрь пальцы.", ChatColor.GOLD + "Ингредиент."));
        itemStack.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "flask");
        container.set(key, PersistentDataType.BYTE, (byte) (1));
        itemStack.setItemMeta(meta);
        return itemStack;
    }
    public static ItemStack createBloodFlask() {
        ItemStack itemStack = new ItemStack(Material.GLASS);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Кровавая бесконечная ёмкость");
        meta.setLore(List.of(ChatColor.GRAY + "Лучше не пихать внутрь пальцы. Откусит.", ChatColor.GOLD + "Ингредиент."));
        itemStack.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Same glass base as createFlask; its name, lore and the key "blood_flask" set it apart.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "blood_flask");
        container.set(key, PersistentDataType.BYTE, (byte) (1));
        itemStack.setItemMeta(meta);
        return itemStack;
    }
    public static ShapedRecipe FlaskRecipe(JavaPlugin plugin) {
        ItemStack result = createFlask();

        NamespacedKey key = new NamespacedKey(plugin, "flask_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // A ring of eight glass around one centre slot needs the 3x3 crafting table.
        recipe.shape(
                "GGG",
                "GRG",
                "GGG"
        );

        recipe.setIngredient('G', Material.GLASS);
        // ExactChoice compares against the whole reward stack, including name, lore, tag and
        // hidden enchant, so plain blaze powder does not fill the 'R' slot.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));


        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapelessRecipe BloodFlaskRecipe(JavaPlugin plugin) {
        ItemStack result = createBloodFlask();

        NamespacedKey key = new NamespacedKey(plugin, "blood_flask_recipe");
        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        // Nine ingredients fill all nine slots of a crafting table: one flask, four hot blood and
        // four ash-bound souls. The recipe therefore cannot be made in the 2x2 inventory grid.
        recipe.addIngredient(new RecipeChoice.ExactChoice(createFlask()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    //Прочее
    public  static ItemStack createCoreOfFlight(){
        // Observer base; like the flasks it carries no model-data string, only a name, lore and
        // the "core_of_flight" tag.
        ItemStack itemStack = new ItemStack(Material.OBSERVER);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD  + "Ядро полёта");
        meta.setLore(List.of(ChatColor.GRAY + "Вы заключили ветряную душу в ёмкость. Она прыгает.", ChatColor.GOLD + "Ингредиент."));
        itemStack.setItemMeta(meta);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "core_of_flight");
        container.set(key, PersistentDataType.BYTE, (byte)(1));
        itemStack.setItemMeta(meta);
        return itemStack;
    }
    public  static ShapedRecipe CoreOfFlightRecipe(JavaPlugin plugin){
        ItemStack result = createCoreOfFlight();
        // The recipe key "flight_core" is separate from the item tag key "core_of_flight" set in
        // createCoreOfFlight.
        NamespacedKey key = new NamespacedKey(plugin, "flight_core");
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Reward items take the four corners and the flight soul sits top centre. Feathers fill
        // the middle sides, end stone the centre and a netherite ingot the bottom centre.
        recipe.shape(
                "RFR",
                "TET",
                "RNR"
        );
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));
        recipe.setIngredient('T', Material.FEATHER);
        recipe.setIngredient('E', Material.END_STONE);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
