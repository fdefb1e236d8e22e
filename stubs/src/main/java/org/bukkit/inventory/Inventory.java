package org.bukkit.inventory;

// Stand-in for the server API: Inventory, a fixed number of slots holding item stacks.

import java.util.HashMap;
import java.util.ListIterator;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Empty slots read as null; getItem returns the stack in the slot itself (changing it changes the slot). */
public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    ItemStack getItem(int index);

    /** Stores a copy of the stack (null or AIR empties the slot). */
    void setItem(int index, ItemStack item);

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes the amounts of similar stacks out; returns what could not be found, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    boolean contains(Material material);

    /** A stack equal to this one, amount included. */
    boolean contains(ItemStack item);

    /** Similar stacks adding up to at least the amount. */
    boolean containsAtLeast(ItemStack item, int amount);

    int first(Material material);

    int first(ItemStack item);

    int firstEmpty();

    void clear(int index);

    void clear();

    InventoryHolder getHolder();

    InventoryType getType();

    @Override
    ListIterator<ItemStack> iterator();
}
