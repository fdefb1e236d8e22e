package org.bukkit.inventory;

// Stand-in for the server API: ItemStack, a material, an amount and a meta.

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import standin.MetaImpl;
import standin.PdcImpl;

/** The meta is kept as a private copy: getItemMeta hands out a copy, setItemMeta stores one. */
public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private MetaImpl meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public ItemStack(ItemStack other) {
        this(other.type, other.amount);
        meta = other.meta == null ? null : other.meta.clone();
    }

    public Material getType() {
        return type;
    }

    /** Changes the material; the meta is carried over into the new material's meta kind. */
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        meta = meta == null ? null : meta.asMetaFor(type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta (a new empty one of the material's kind when none was set); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? MetaImpl.forType(type) : meta.clone();
    }

    /** Stores a copy of the meta (converted to this material's kind); null removes it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((MetaImpl) itemMeta).asMetaFor(type);
        return true;
    }

    /** True when a meta with something in it is set. */
    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A read view: a copy of the meta's persistent data (changes made to it do not reach the item). */
    public PersistentDataContainer getPersistentDataContainer() {
        return meta == null ? new PdcImpl() : new PdcImpl(meta.pdc());
    }

    // ---- enchantments (kept in the meta) ----

    public boolean containsEnchantment(Enchantment enchantment) {
        return meta != null && meta.hasEnchant(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchantLevel(enchantment);
    }

    /** Adds the enchantment at any level. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (type.isAir()) {
            return;
        }
        if (meta == null) {
            meta = MetaImpl.forType(type);
        }
        meta.addEnchant(enchantment, level, true);
    }

    /** Whether the given item repairs this one in an anvil: the material the tool or armour is made of. */
    public boolean isRepairableBy(ItemStack repairMaterial) {
        if (repairMaterial == null) {
            return false;
        }
        Material r = repairMaterial.getType();
        String n = type.name();
        if (n.startsWith("DIAMOND_")) {
            return r == Material.DIAMOND;
        }
        if (n.startsWith("NETHERITE_")) {
            return r == Material.NETHERITE_INGOT;
        }
        if (n.startsWith("IRON_") || n.startsWith("CHAINMAIL_")) {
            return r == Material.IRON_INGOT;
        }
        if (n.startsWith("GOLDEN_")) {
            return r == Material.GOLD_INGOT;
        }
        if (n.startsWith("LEATHER_")) {
            return r == Material.LEATHER;
        }
        if (n.startsWith("STONE_")) {
            return r == Material.COBBLESTONE;
        }
        if (n.startsWith("WOODEN_") || type == Material.SHIELD) {
            return r.name().endsWith("_PLANKS");
        }
        return type == Material.ELYTRA && r == Material.PHANTOM_MEMBRANE;
    }

    // ---- comparison ----

    /** Same material and same meta, amounts aside. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) {
            return false;
        }
        return other == this || type == other.type && Objects.equals(filledMeta(), other.filledMeta());
    }

    private MetaImpl filledMeta() {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, filledMeta());
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    // ---- YAML form: {type, amount, meta} ----

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (hasItemMeta()) {
            map.put("meta", meta.serialize());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))));
        if (map.get("amount") instanceof Number n) {
            item.amount = n.intValue();
        }
        if (map.get("meta") != null && !item.type.isAir()) {
            MetaImpl m = MetaImpl.forType(item.type);
            m.readFrom(MetaImpl.asMap(map.get("meta")));
            item.meta = m;
        }
        return item;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
