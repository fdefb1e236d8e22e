package org.bukkit.entity;

// Stand-in for the server API: HumanEntity, a living entity with a player's inventory (the one who clicks in a view).

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, CommandSender {
    PlayerInventory getInventory();
}
