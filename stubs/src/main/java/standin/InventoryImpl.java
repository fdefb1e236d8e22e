/*
 * A fixed array of slots backs the inventory. addItem first tops up similar stacks and then fills
 * empty slots, and removeItem takes from similar stacks starting at the first slot.
 */
package standin;

// Stand-in for the server API: a plain Inventory (chests, GUIs) and the base of the other inventories.

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Each slot keeps its own stack (set stores a copy, get returns the stack itself); empty slots are null. */
public class InventoryImpl implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] slots;

    public InventoryImpl(InventoryHolder holder, InventoryType type, int size, String title) {
        // Any size of zero or more is accepted with any type, whereas the server's createInventory
        // wants a multiple of 9 between 9 and 54 for chest inventories.
        if (size < 0) {
            throw new IllegalArgumentException("Inventory size must not be negative: " + size);
        }
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    /** Slots addItem fills (all; the player's inventory limits it to its storage). */
    protected int storageSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) {
            slots[index] = null;
            return null;
        }
        return s;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = Objects.requireNonNull(items[i], "item");
            int rest = item.getAmount();
            int max = Math.min(item.getMaxStackSize(), 64);
            for (int k = 0; k < storageSize() && rest > 0; k++) {
                ItemStack s = getItem(k);
                if (s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int moved = Math.min(rest, max - s.getAmount());
                    s.setAmount(s.getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int k = 0; k < storageSize() && rest > 0; k++) {
                if (getItem(k) == null) {
                    ItemStack s = item.clone();
                    s.setAmount(Math.min(rest, max));
                    slots[k] = s;
                    rest -= s.getAmount();
                }
            }
            if (rest > 0) {
                ItemStack l = item.clone();
                l.setAmount(rest);
                left.put(i, l);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = Objects.requireNonNull(items[i], "item");
            int rest = item.getAmount();
            for (int k = 0; k < slots.length && rest > 0; k++) {
                ItemStack s = getItem(k);
                if (s != null && s.isSimilar(item)) {
                    int taken = Math.min(rest, s.getAmount());
                    s.setAmount(s.getAmount() - taken);
                    rest -= taken;
                    if (s.getAmount() <= 0) {
                        slots[k] = null;
                    }
                }
            }
            if (rest > 0) {
                ItemStack l = item.clone();
                l.setAmount(rest);
                left.put(i, l);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int k = 0; k < slots.length; k++) {
            out[k] = getItem(k);
        }
        return out;
    }

    /** Sets the first items.length slots (more than the size is an error) and empties the rest. */
    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Too many items: " + items.length + " for size " + slots.length);
        }
        for (int k = 0; k < slots.length; k++) {
            setItem(k, k < items.length ? items[k] : null);
        }
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public boolean contains(ItemStack item) {
        return first(item) >= 0;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int total = 0;
        for (ItemStack s : getContents()) {
            if (s != null && s.isSimilar(item)) {
                total += s.getAmount();
            }
        }
        return total >= amount;
    }

    @Override
    public int first(Material material) {
        for (int k = 0; k < slots.length; k++) {
            ItemStack s = getItem(k);
            if (s != null && s.getType() == material) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public int first(ItemStack item) {
        for (int k = 0; k < slots.length; k++) {
            ItemStack s = getItem(k);
            if (s != null && s.equals(item)) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int k = 0; k < storageSize(); k++) {
            if (getItem(k) == null) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).listIterator();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + ", " + title + ", " + Arrays.toString(getContents()) + "]";
    }
}
