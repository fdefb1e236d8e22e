package org.bukkit.event.inventory;

// Stand-in for the server API: a click in an open inventory view (raw slots as the view numbers them; negative: outside).
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    /** The hotbar slot of a NUMBER_KEY click, else -1. */
    public int getHotbarButton() {
        return -1;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public boolean isLeftClick() {
        return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT;
    }

    public boolean isRightClick() {
        return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT;
    }

    /** The inventory the raw slot lies in (top or the player's), or null outside the window. */
    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : getView().getInventory(rawSlot);
    }

    /** The slot number inside the clicked inventory. */
    public int getSlot() {
        return rawSlot < 0 ? rawSlot : getView().convertSlot(rawSlot);
    }

    public InventoryType.SlotType getSlotType() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) {
            return InventoryType.SlotType.OUTSIDE;
        }
        int slot = getSlot();
        if (clicked == getView().getTopInventory()) {
            return switch (clicked.getType()) {
                case WORKBENCH, CRAFTING -> slot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                case ANVIL -> slot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                default -> InventoryType.SlotType.CONTAINER;
            };
        }
        return slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    /** The item in the clicked slot of the view, or null. */
    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        if (rawSlot >= 0) {
            getView().setItem(rawSlot, item);
        }
    }

    /** The item on the view's cursor, or null. */
    public ItemStack getCursor() {
        return getView().getCursor();
    }
}
