package org.bukkit.attribute;

// Stand-in for the server API: AttributeInstance, one attribute of a living entity (base value plus modifiers).

import java.util.Collection;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    /** The base value an entity of this type starts with. */
    double getDefaultValue();

    /** The base value with every modifier applied. */
    double getValue();

    void addModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    Collection<AttributeModifier> getModifiers();
}
