package org.bukkit.entity;

// Stand-in for the server API: Mob, a living entity with a target and a loot table.

public interface Mob extends LivingEntity {
    /** Stand-in of the loot table a mob drops from; only null (no loot) is ever passed. */
    interface LootTable {
    }

    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    void setLootTable(LootTable table);
}
