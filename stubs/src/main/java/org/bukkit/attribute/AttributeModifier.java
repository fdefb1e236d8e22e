package org.bukkit.attribute;

// Stand-in for the server API: AttributeModifier, an amount added to an attribute (on an item or an entity).

import org.bukkit.inventory.EquipmentSlot;

import java.util.Objects;
import java.util.UUID;

public class AttributeModifier {
    public enum Operation {
        ADD_NUMBER
    }

    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, name, amount, operation, null);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    /** The slot the item must be in for the modifier to count; null means any slot. */
    public EquipmentSlot getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier m && m.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    @Override
    public String toString() {
        return name + " " + operation + " " + amount + (slot == null ? "" : " (" + slot + ")");
    }
}
