package org.bukkit.entity;

// Stand-in for the server API: Mob, a living entity with a target and a loot table.

import org.bukkit.loot.LootTable;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    void setLootTable(LootTable table);
}
