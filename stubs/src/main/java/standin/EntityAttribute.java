/*
 * Holds one attribute of a living entity: a base value that starts at a per-type default, plus a
 * list of modifiers whose amounts are added onto it.
 */
package standin;

// Stand-in for the server API: one attribute of a living entity (base value plus added modifiers).

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityAttribute implements AttributeInstance {
    private final Attribute attribute;
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private final double defaultValue;
    private double base;

    public EntityAttribute(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
        this.defaultValue = base;
    }

    /** The value an entity of the type starts with. */
    public static double defaultBase(EntityType type, Attribute attribute) {
        boolean player = type == EntityType.PLAYER;
        return switch (attribute) {
            case MAX_HEALTH -> defaultMaxHealth(type);
            case ATTACK_DAMAGE -> player ? 1 : 2;
            case ATTACK_SPEED -> 4;
            case MOVEMENT_SPEED -> player ? 0.1 : 0.25;
            case SCALE -> 1;
            case SNEAKING_SPEED -> 0.3;
            case ARMOR, ARMOR_TOUGHNESS -> 0;
        };
    }

    private static double defaultMaxHealth(EntityType type) {
        return switch (type) {
            case BAT -> 6;
            case ENDERMITE, SILVERFISH, WOLF -> 8;
            case FROG, GOAT, GHAST, OCELOT, CAT -> 10;
            case VEX -> 14;
            case SKELETON_HORSE, ZOMBIE_HORSE -> 15;
            case BOGGED, SPIDER, SLIME, MAGMA_CUBE -> 16;
            case HORSE, DONKEY, MULE, LLAMA -> 22;
            case PILLAGER -> 24;
            case WITCH -> 26;
            case BREEZE, GUARDIAN -> 30;
            case ENDERMAN, HOGLIN -> 40;
            case PIGLIN_BRUTE -> 50;
            case ENDER_DRAGON -> 200;
            case WARDEN -> 500;
            default -> 20;
        };
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
    }

    @Override
    public double getValue() {
        // This stub adds every modifier's amount, whatever its operation, unlike Bukkit's server,
        // which applies the scalar operations as multipliers.
        double value = base;
        for (AttributeModifier m : modifiers) {
            value += m.getAmount();
        }
        return value;
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.contains(modifier)) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    @Override
    public String toString() {
        return attribute + "=" + getValue();
    }
}
