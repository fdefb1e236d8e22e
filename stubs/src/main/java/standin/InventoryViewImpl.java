/*
 * Maps raw window slots to the top inventory first and then the player's inventory. With a 27-slot
 * top, raw 27 is player slot 9 and raw 54 is hotbar slot 0. Unlike the server's own player window,
 * there are no armour or off-hand raw slots.
 */
package standin;

// Stand-in for the server API: an open inventory window (top inventory over the player's own), with its title
// and the stack on the cursor.

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryViewImpl implements InventoryView {
    private final Player player;
    private final Inventory top;
    private final String title;
    private ItemStack cursor;

    public InventoryViewImpl(Player player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    /** Top slots, then 27 storage slots (player slots 9-35), then the hotbar (0-8). */
    @Override
    public int countSlots() {
        return top.getSize() + 36;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int k = rawSlot - top.getSize();
        return k < 27 ? k + 9 : k - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inv = getInventory(rawSlot);
        if (inv != null) {
            inv.setItem(convertSlot(rawSlot), item);
        }
    }

    @Override
    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Closes the window (the player's closeInventory fires the close event). */
    @Override
    public void close() {
        if (player.getOpenInventory() == this) {
            player.closeInventory();
        }
    }
}
