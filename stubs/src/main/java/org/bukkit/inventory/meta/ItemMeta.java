package org.bukkit.inventory.meta;

// Stand-in for the server API: ItemMeta, the names, lore, enchantments, flags, modifiers, components and data of an item.

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    /** The display name exactly as set, colour codes kept; "" when none. */
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasItemName();

    /** "" when none. */
    String getItemName();

    void setItemName(String name);

    boolean hasLore();

    /** A copy of the lore lines, or null when none. */
    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment enchantment);

    int getEnchantLevel(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    /** Adds or replaces; false when the level is out of range and restrictions are not ignored. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    void addItemFlags(ItemFlag... flags);

    void removeItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean hasAttributeModifiers();

    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    boolean removeAttributeModifier(Attribute attribute);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    /** A copy; set it back with setCustomModelDataComponent. */
    CustomModelDataComponent getCustomModelDataComponent();

    void setCustomModelDataComponent(CustomModelDataComponent component);

    boolean hasFood();

    /** A copy of the food component (an empty one when none); set it back with setFood. */
    FoodComponent getFood();

    void setFood(FoodComponent food);

    /** The meta's own container: changes land in this meta. */
    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
