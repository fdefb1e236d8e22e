package org.bukkit.inventory;

// Stand-in for the server API: Recipe, something that makes a result item.
public interface Recipe {
    /** A copy of the result. */
    ItemStack getResult();
}
