/*
 * Blocks item movement in the skill menu, detected by its stripped title, for both clicks and
 * drags, and hands each click to a new SkillGUI. A new SkillGUI per event is enough because it
 * keeps no state beyond the shared PlayerSkillManager.
 */
package org.example.Lore.Skills.System;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class SkillGUIListener implements Listener {
    private final PlayerSkillManager skillManager;

    public SkillGUIListener(PlayerSkillManager skillManager) {
        this.skillManager = skillManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (ChatColor.stripColor(e.getView().getTitle()).equals("Выбор навыка")) {
            e.setCancelled(true);
        }
        // Runs for every inventory click; handleClick itself returns early when the title does not
        // match.
        new SkillGUI(skillManager).handleClick(e);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (ChatColor.stripColor(e.getView().getTitle()).equals("Выбор навыка")) e.setCancelled(true);
    }
}
