/*
 * Registers a shaped crafting recipe with the server that yields a plain elytra, and returns the
 * recipe.
 */
package org.example.Items.Equipable.Armor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.OtherMaterials;

public class Elytra {
    public static ShapedRecipe createElytra(JavaPlugin plugin){
        ItemStack elytra = new ItemStack(Material.ELYTRA);
        NamespacedKey elytraKey = new NamespacedKey(plugin, "elytra");


        ShapedRecipe elytraRecipe = new ShapedRecipe(elytraKey, elytra);

        // Six phantom membranes surround the grid, with obsidian top-centre, the core in the
        // middle and an empty bottom-centre slot.
        elytraRecipe.shape("POP", "PCP", "P P");

        // ExactChoice accepts only an item matching the created core of flight, not just any item
        // of its material.
        RecipeChoice Cchoice = new RecipeChoice.ExactChoice(OtherMaterials.createCoreOfFlight());
        elytraRecipe.setIngredient('C', Cchoice);
        elytraRecipe.setIngredient('O', Material.OBSIDIAN);
        elytraRecipe.setIngredient('P', Material.PHANTOM_MEMBRANE);

        Bukkit.addRecipe(elytraRecipe);

        return elytraRecipe;
    }
}
