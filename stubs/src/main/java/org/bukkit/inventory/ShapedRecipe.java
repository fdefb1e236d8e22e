package org.bukkit.inventory;

// Stand-in for the server API: ShapedRecipe, a pattern of up to 3x3 characters and what each character accepts.

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /** One to three rows of the same length, one to three characters each; a space is an empty cell. */
    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        }
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters, not " + row.length());
            }
            if (row.length() != shape[0].length()) {
                throw new IllegalArgumentException("Crafting recipes must be rectangular");
            }
        }
        rows = shape.clone();
        ingredients.keySet().removeIf(c -> Arrays.stream(rows).noneMatch(r -> r.indexOf(c) >= 0));
        return this;
    }

    public ShapedRecipe setIngredient(char c, Material material) {
        return setIngredient(c, new RecipeChoice.MaterialChoice(material));
    }

    /** The character must appear in the shape. */
    public ShapedRecipe setIngredient(char c, RecipeChoice choice) {
        if (Arrays.stream(rows).noneMatch(r -> r.indexOf(c) >= 0)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + c);
        }
        ingredients.put(c, choice);
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    /** The choice behind each character of the shape. */
    public Map<Character, RecipeChoice> getChoiceMap() {
        return new LinkedHashMap<>(ingredients);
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
        return "ShapedRecipe[" + key + ", " + Arrays.toString(rows) + " " + ingredients + " -> " + result + "]";
    }
}
