package standin;

// Stand-in for the server API: the ItemMeta of an item (every meta is also Damageable); subclasses add potion,
// leather and enchanted-book data.

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataContainer;

public class MetaImpl implements Damageable {
    private String displayName;
    private String itemName;
    private List<String> lore;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private Integer customModelData;
    private List<String> modelStrings;
    private MetaFood food;
    private PdcImpl pdc = new PdcImpl();
    private int damage;

    /** The meta kind for a material: potions, leather armour and enchanted books have their own; AIR has none. */
    public static MetaImpl forType(Material type) {
        if (type == null || type.isAir()) {
            return null;
        }
        // Only potions, enchanted books and materials named LEATHER_ get their own meta kind in
        // this stub; on a Bukkit server many other materials, such as player heads, written books,
        // banners and fireworks, get their own meta types too, but here they get a plain meta.
        return switch (type) {
            case POTION, SPLASH_POTION, LINGERING_POTION -> new MetaPotion();
            case ENCHANTED_BOOK -> new MetaBook();
            default -> type.name().startsWith("LEATHER_") ? new MetaLeather() : new MetaImpl();
        };
    }

    /** This meta as the meta kind of the given material: a copy, keeping what both kinds have. */
    public MetaImpl asMetaFor(Material type) {
        MetaImpl target = forType(type);
        if (target == null) {
            return null;
        }
        if (target.getClass() == getClass()) {
            return clone();
        }
        target.copyBase(this);
        return target;
    }

    private void copyBase(MetaImpl o) {
        displayName = o.displayName;
        itemName = o.itemName;
        lore = o.lore == null ? null : new ArrayList<>(o.lore);
        enchants = new LinkedHashMap<>(o.enchants);
        flags = EnumSet.copyOf(o.flags);
        modifiers = new LinkedHashMap<>();
        o.modifiers.forEach((a, list) -> modifiers.put(a, new ArrayList<>(list)));
        customModelData = o.customModelData;
        modelStrings = o.modelStrings == null ? null : new ArrayList<>(o.modelStrings);
        food = o.food == null ? null : new MetaFood(o.food);
        pdc = new PdcImpl(o.pdc);
        damage = o.damage;
    }

    @Override
    public MetaImpl clone() {
        try {
            MetaImpl copy = (MetaImpl) super.clone();
            copy.copyBase(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** No name, lore, enchantment, flag, modifier, model data, food, data or damage (nor subclass data). */
    public boolean isEmpty() {
        return equals(blank());
    }

    /** A new empty meta of this kind. */
    protected MetaImpl blank() {
        return new MetaImpl();
    }

    // ---- names and lore ----

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null;
    }

    @Override
    public String getItemName() {
        return itemName == null ? "" : itemName;
    }

    @Override
    public void setItemName(String name) {
        itemName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    // ---- enchantments ----

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    @Override
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return putEnchant(enchants, enchantment, level, ignoreLevelRestriction);
    }

    static boolean putEnchant(Map<Enchantment, Integer> map, Enchantment e, int level, boolean ignoreRestriction) {
        Objects.requireNonNull(e, "enchantment");
        if (!ignoreRestriction && (level < 1 || level > e.getMaxLevel())) {
            return false;
        }
        Integer old = map.put(e, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    // ---- flags ----

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag f : itemFlags) {
            flags.remove(f);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    // ---- attribute modifiers ----

    @Override
    public boolean hasAttributeModifiers() {
        return !modifiers.isEmpty();
    }

    /** The modifiers for the attribute (empty when none). */
    @Override
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return List.copyOf(modifiers.getOrDefault(attribute, List.of()));
    }

    /** A modifier whose id is already on this attribute is refused. */
    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        Objects.requireNonNull(attribute, "attribute");
        Objects.requireNonNull(modifier, "modifier");
        List<AttributeModifier> list = modifiers.computeIfAbsent(attribute, a -> new ArrayList<>());
        for (AttributeModifier m : list) {
            if (m.getUniqueId().equals(modifier.getUniqueId())) {
                throw new IllegalArgumentException("Modifier " + modifier.getUniqueId() + " is already on " + attribute);
            }
        }
        list.add(modifier);
        return true;
    }

    @Override
    public boolean removeAttributeModifier(Attribute attribute) {
        return modifiers.remove(attribute) != null;
    }

    // ---- custom model data and food ----

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("The item has no custom model data");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        return modelStrings == null ? new MetaCustomModelData() : new MetaCustomModelData(modelStrings);
    }

    @Override
    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        modelStrings = component == null || component.getStrings().isEmpty() ? null
                : new ArrayList<>(component.getStrings());
    }

    @Override
    public boolean hasFood() {
        return food != null;
    }

    @Override
    public FoodComponent getFood() {
        return food == null ? new MetaFood() : new MetaFood(food);
    }

    @Override
    public void setFood(FoodComponent food) {
        this.food = food == null ? null : new MetaFood(food);
    }

    // ---- data and damage ----

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return pdc;
    }

    public PdcImpl pdc() {
        return pdc;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    // ---- YAML form ----

    /** The fields that are set, as plain maps, lists, strings and numbers. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (itemName != null) {
            map.put("item-name", itemName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            map.put("enchants", enchantsToMap(enchants));
        }
        if (!flags.isEmpty()) {
            map.put("flags", flags.stream().map(Enum::name).toList());
        }
        if (!modifiers.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            modifiers.forEach((attribute, mods) -> {
                for (AttributeModifier m : mods) {
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("attribute", attribute.name());
                    one.put("uuid", m.getUniqueId().toString());
                    one.put("name", m.getName());
                    one.put("amount", m.getAmount());
                    one.put("operation", m.getOperation().name());
                    if (m.getSlot() != null) {
                        one.put("slot", m.getSlot().name());
                    }
                    list.add(one);
                }
            });
            map.put("attribute-modifiers", list);
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (modelStrings != null) {
            map.put("custom-model-strings", new ArrayList<>(modelStrings));
        }
        if (food != null) {
            map.put("food", food.serialize());
        }
        if (damage != 0) {
            map.put("damage", damage);
        }
        if (!pdc.isEmpty()) {
            map.put("persistent-data", pdc.serialize());
        }
        return map;
    }

    /** Reads the map serialize() wrote into this meta. */
    public void readFrom(Map<?, ?> map) {
        displayName = (String) map.get("display-name");
        itemName = (String) map.get("item-name");
        if (map.get("lore") instanceof List<?> list) {
            setLore(list.stream().map(String::valueOf).toList());
        }
        enchants = enchantsFromMap(map.get("enchants"));
        if (map.get("flags") instanceof List<?> list) {
            list.forEach(f -> flags.add(ItemFlag.valueOf(String.valueOf(f))));
        }
        if (map.get("attribute-modifiers") instanceof List<?> list) {
            for (Object o : list) {
                Map<?, ?> one = asMap(o);
                Object slot = one.get("slot");
                AttributeModifier m = new AttributeModifier(UUID.fromString((String) one.get("uuid")),
                        (String) one.get("name"), ((Number) one.get("amount")).doubleValue(),
                        AttributeModifier.Operation.valueOf((String) one.get("operation")),
                        slot == null ? null : EquipmentSlot.valueOf((String) slot));
                addAttributeModifier(Attribute.valueOf((String) one.get("attribute")), m);
            }
        }
        if (map.get("custom-model-data") instanceof Number n) {
            customModelData = n.intValue();
        }
        if (map.get("custom-model-strings") instanceof List<?> list) {
            modelStrings = new ArrayList<>(list.stream().map(String::valueOf).toList());
        }
        if (map.get("food") != null) {
            food = MetaFood.deserialize(asMap(map.get("food")));
        }
        if (map.get("damage") instanceof Number n) {
            damage = n.intValue();
        }
        if (map.get("persistent-data") != null) {
            pdc = PdcImpl.deserialize(asMap(map.get("persistent-data")));
        }
    }

    static Map<String, Object> enchantsToMap(Map<Enchantment, Integer> enchants) {
        Map<String, Object> out = new LinkedHashMap<>();
        enchants.forEach((e, level) -> out.put(e.getKey().toString(), level));
        return out;
    }

    static LinkedHashMap<Enchantment, Integer> enchantsFromMap(Object value) {
        LinkedHashMap<Enchantment, Integer> out = new LinkedHashMap<>();
        if (value != null) {
            asMap(value).forEach((k, level) -> {
                Enchantment e = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(k)));
                if (e != null) {
                    out.put(e, ((Number) level).intValue());
                }
            });
        }
        return out;
    }

    /** A nested value of a YAML map: a plain map, or a configuration section's values. */
    public static Map<?, ?> asMap(Object value) {
        if (value instanceof Map<?, ?> map) {
            return map;
        }
        if (value instanceof ConfigurationSection section) {
            return section.getValues(false);
        }
        throw new IllegalArgumentException("Not a map: " + value);
    }

    // ---- comparison ----

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        MetaImpl m = (MetaImpl) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(itemName, m.itemName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && flags.equals(m.flags)
                && modifiers.equals(m.modifiers) && Objects.equals(customModelData, m.customModelData)
                && Objects.equals(modelStrings, m.modelStrings) && Objects.equals(food, m.food)
                && pdc.equals(m.pdc) && damage == m.damage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, itemName, lore, enchants, flags, modifiers, customModelData,
                modelStrings, food, pdc, damage);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + serialize();
    }
}
