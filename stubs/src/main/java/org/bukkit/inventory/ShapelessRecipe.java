package org.bukkit.inventory;

// Stand-in for the server API: ShapelessRecipe, a list of ingredients in any cells of the grid.

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material material) {
        return addIngredient(new RecipeChoice.MaterialChoice(material));
    }

    /** By the item's material, as many times as its amount (the meta is not compared). */
    public ShapelessRecipe addIngredient(ItemStack item) {
        for (int i = 0; i < item.getAmount(); i++) {
            addIngredient(item.getType());
        }
        return this;
    }

    public ShapelessRecipe addIngredient(RecipeChoice choice) {
        if (ingredients.size() == 9) {
            throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        }
        ingredients.add(choice);
        return this;
    }

    public List<RecipeChoice> getChoiceList() {
        return new ArrayList<>(ingredients);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public String toString() {
        return "ShapelessRecipe[" + key + ", " + ingredients + " -> " + result + "]";
    }
}
