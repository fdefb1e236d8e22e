package org.bukkit.loot;

// Stand-in for the server API: LootTable, the loot table a mob drops from; only null (no loot) is ever passed.

public interface LootTable {
}
