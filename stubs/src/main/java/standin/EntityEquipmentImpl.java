/*
 * Keeps a living entity's held and worn items. A mob's items live in this object's own slot map,
 * while a player's pass through to the hand and armour slots of its inventory. Stacks are copied
 * in and out, and air counts as empty. Drop chances live in a separate map and default to 1 for a
 * player and 0.085 for a mob.
 */
package standin;

// Stand-in for the server API: what a living entity holds and wears (a player's lives in its inventory).

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import java.util.EnumMap;
import java.util.Map;

/** Getters give copies (an AIR stack when empty); setters store copies. */
public class EntityEquipmentImpl implements EntityEquipment {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD};

    private final PlayerInventory inventory;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    /** A mob's own equipment. */
    public EntityEquipmentImpl() {
        this(null);
    }

    /** A player's equipment: the hands and armour slots of the inventory. */
    public EntityEquipmentImpl(PlayerInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = inventory != null ? inventory.getItem(slot) : items.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        ItemStack copy = item == null || item.getType() == Material.AIR ? null : item.clone();
        if (inventory != null) {
            inventory.setItem(slot, copy);
        } else if (copy == null) {
            items.remove(slot);
        } else {
            items.put(slot, copy);
        }
    }

    @Override
    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(EquipmentSlot.OFF_HAND, item);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack item) {
        setItem(EquipmentSlot.HEAD, item);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(EquipmentSlot.CHEST);
    }

    @Override
    public void setChestplate(ItemStack item) {
        setItem(EquipmentSlot.CHEST, item);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(EquipmentSlot.LEGS);
    }

    @Override
    public void setLeggings(ItemStack item) {
        setItem(EquipmentSlot.LEGS, item);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(EquipmentSlot.FEET);
    }

    @Override
    public void setBoots(ItemStack item) {
        setItem(EquipmentSlot.FEET, item);
    }

    @Override
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[ARMOR.length];
        for (int i = 0; i < ARMOR.length; i++) {
            armor[i] = getItem(ARMOR[i]);
        }
        return armor;
    }

    @Override
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < ARMOR.length; i++) {
            setItem(ARMOR[i], armor != null && i < armor.length ? armor[i] : null);
        }
    }

    @Override
    public void clear() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItem(slot, null);
        }
    }

    /** A player drops everything; a mob drops an item only when its chance is set to 1 (the default is 0.085). */
    @Override
    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, inventory != null ? 1f : 0.085f);
    }

    @Override
    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    @Override
    public void setItemInMainHandDropChance(float chance) {
        setDropChance(EquipmentSlot.HAND, chance);
    }

    @Override
    public void setHelmetDropChance(float chance) {
        setDropChance(EquipmentSlot.HEAD, chance);
    }
}
