package org.bukkit.inventory;

// Stand-in for the server API: CraftingInventory, a crafting table: slot 0 the result, 1-9 the 3x3 matrix.
public interface CraftingInventory extends Inventory {
    /** The nine matrix cells (the stacks themselves; null when empty). */
    ItemStack[] getMatrix();

    void setMatrix(ItemStack[] contents);

    ItemStack getResult();

    void setResult(ItemStack result);

    /** The recipe the matrix matched, or null. */
    Recipe getRecipe();
}
