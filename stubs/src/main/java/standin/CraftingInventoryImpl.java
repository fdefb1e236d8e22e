package standin;

// Stand-in for the server API: a crafting table's inventory (result 0, matrix 1-9) and the recipe it matched.

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class CraftingInventoryImpl extends InventoryImpl implements CraftingInventory {
    private Recipe recipe;

    public CraftingInventoryImpl(InventoryHolder holder) {
        super(holder, InventoryType.WORKBENCH, 10, "Crafting");
    }

    @Override
    public ItemStack[] getMatrix() {
        ItemStack[] out = new ItemStack[9];
        for (int k = 0; k < 9; k++) {
            out[k] = getItem(k + 1);
        }
        return out;
    }

    /** Fills the matrix (up to nine cells) and looks up the recipe it now matches. */
    @Override
    public void setMatrix(ItemStack[] contents) {
        if (contents.length > 9) {
            throw new IllegalArgumentException("Too many items for the matrix: " + contents.length);
        }
        for (int k = 0; k < 9; k++) {
            setItem(k + 1, k < contents.length ? contents[k] : null);
        }
        recipe = Crafting.match(getMatrix());
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    @Override
    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
