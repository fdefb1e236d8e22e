/*
 * A skill: its id is kept in player data, its display name is matched against clicked menu icons,
 * and it activates with an optional clicked block.
 */
package org.example.Lore.Skills.System;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Skill {
    String getId();
    String getDisplayName();
    ItemStack getIcon();
    void activate(Player player, Block block);
}
