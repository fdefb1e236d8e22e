/*
 * Finds the first recipe, in the server's registration order, that a 3x3 grid matches. Null, air
 * and non-positive stacks count as empty cells. For a shaped recipe, the pattern is trimmed to its
 * filled cells and tried at every offset that fits, both plain and mirrored. A shapeless recipe
 * needs exactly as many items as choices, with each item matched to a distinct choice by
 * backtracking.
 */
package standin;

// Stand-in for the server API: finds the registered recipe that a 3x3 crafting grid matches.

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class Crafting {
    private Crafting() {
    }

    /**
     * The first registered recipe (in registration order) the grid matches, or null. The grid is nine cells, row
     * by row; null and AIR cells are empty. A shaped pattern may sit anywhere in the grid and may be mirrored.
     */
    public static Recipe match(ItemStack[] grid) {
        ItemStack[] cells = new ItemStack[9];
        for (int k = 0; k < 9 && k < grid.length; k++) {
            ItemStack s = grid[k];
            cells[k] = s == null || s.getType().isAir() || s.getAmount() <= 0 ? null : s;
        }
        for (Recipe recipe : StandinServer.get().recipes().values()) {
            if (recipe instanceof ShapedRecipe shaped && matchesShaped(shaped, cells)
                    || recipe instanceof ShapelessRecipe shapeless && matchesShapeless(shapeless, cells)) {
                return recipe;
            }
        }
        return null;
    }

    private static boolean matchesShaped(ShapedRecipe recipe, ItemStack[] cells) {
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        RecipeChoice[][] pattern = trimmed(recipe.getShape(), choices);
        int height = pattern.length;
        int width = height == 0 ? 0 : pattern[0].length;
        for (int dy = 0; dy + height <= 3; dy++) {
            for (int dx = 0; dx + width <= 3; dx++) {
                if (fits(pattern, cells, dx, dy, false) || fits(pattern, cells, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pattern as choices (null = empty cell), without its empty outer rows and columns. */
    private static RecipeChoice[][] trimmed(String[] rows, Map<Character, RecipeChoice> choices) {
        int width = 0;
        for (String row : rows) {
            width = Math.max(width, row.length());
        }
        RecipeChoice[][] full = new RecipeChoice[rows.length][width];
        int top = rows.length, bottom = -1, left = width, right = -1;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                full[y][x] = choices.get(rows[y].charAt(x));
                if (full[y][x] != null) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        if (bottom < 0) {
            return new RecipeChoice[0][0];
        }
        RecipeChoice[][] out = new RecipeChoice[bottom - top + 1][right - left + 1];
        for (int y = top; y <= bottom; y++) {
            System.arraycopy(full[y], left, out[y - top], 0, right - left + 1);
        }
        return out;
    }

    private static boolean fits(RecipeChoice[][] pattern, ItemStack[] cells, int dx, int dy, boolean mirrored) {
        int height = pattern.length;
        int width = height == 0 ? 0 : pattern[0].length;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                ItemStack cell = cells[y * 3 + x];
                int px = x - dx;
                int py = y - dy;
                RecipeChoice choice = null;
                if (py >= 0 && py < height && px >= 0 && px < width) {
                    choice = pattern[py][mirrored ? width - 1 - px : px];
                }
                if (choice == null ? cell != null : cell == null || !choice.test(cell)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matchesShapeless(ShapelessRecipe recipe, ItemStack[] cells) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack c : cells) {
            if (c != null) {
                items.add(c);
            }
        }
        List<RecipeChoice> choices = recipe.getChoiceList();
        return items.size() == choices.size() && assign(items, choices, 0, new boolean[choices.size()]);
    }

    /** Whether items from index i on can each take a distinct unused choice that accepts it. */
    private static boolean assign(List<ItemStack> items, List<RecipeChoice> choices, int i, boolean[] used) {
        if (i == items.size()) {
            return true;
        }
        for (int c = 0; c < choices.size(); c++) {
            if (!used[c] && choices.get(c).test(items.get(i))) {
                used[c] = true;
                if (assign(items, choices, i + 1, used)) {
                    return true;
                }
                used[c] = false;
            }
        }
        return false;
    }
}
