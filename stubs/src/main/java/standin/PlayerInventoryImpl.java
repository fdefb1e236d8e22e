/*
 * Maps a player's 41 slots onto the inherited slot store: equipment slots become fixed indexes,
 * and the main hand follows the held hotbar slot, which setHeldItemSlot keeps within 0 to 8.
 */
package standin;

// Stand-in for the server API: a player's inventory: storage 0-35 (0-8 the hotbar), armour 36-39
// (boots, leggings, chestplate, helmet), offhand 40, and the held hotbar slot.

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
    public static final int BOOTS = 36;
    public static final int LEGGINGS = 37;
    public static final int CHESTPLATE = 38;
    public static final int HELMET = 39;
    public static final int OFF_HAND = 40;

    private final Player owner;
    private int heldSlot;

    public PlayerInventoryImpl(Player owner) {
        super(owner instanceof InventoryHolder h ? h : null, InventoryType.PLAYER, 41, "Inventory");
        this.owner = owner;
    }

    public Player owner() {
        return owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    /** The slot index of an equipment slot. */
    public int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            case HEAD -> HELMET;
        };
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack s = getItem(slotOf(slot));
        return s != null ? s : new ItemStack(Material.AIR);
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(slotOf(slot), item);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    /** 0-8. */
    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive: " + slot);
        }
        heldSlot = slot;
    }

    /** The worn helmet, or null. */
    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public void setHelmet(ItemStack item) {
        setItem(HELMET, item);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public void setChestplate(ItemStack item) {
        setItem(CHESTPLATE, item);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public void setLeggings(ItemStack item) {
        setItem(LEGGINGS, item);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setBoots(ItemStack item) {
        setItem(BOOTS, item);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        if (items.length > 4) {
            throw new IllegalArgumentException("Too many armour items: " + items.length);
        }
        for (int k = 0; k < 4; k++) {
            setItem(BOOTS + k, k < items.length ? items[k] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        ItemStack[] out = new ItemStack[36];
        for (int k = 0; k < 36; k++) {
            out[k] = getItem(k);
        }
        return out;
    }
}
