/*
 * Opens an 18-slot menu showing an icon for each unlocked skill and turns a click on an icon into
 * the player's active skill. The menu has no holder, so it is recognised only by its title with
 * colours stripped. A clicked icon is mapped back to a skill by comparing its display name with
 * the names in SkillRegistry.
 */
package org.example.Lore.Skills.System;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SkillGUI {
    private final PlayerSkillManager skillManager;

    public SkillGUI(PlayerSkillManager skillManager) {
        this.skillManager = skillManager;
    }

    /**
     * Ids that SkillRegistry does not know are skipped. addItem fills slots from the first free
     * one, so skills beyond 18 are not shown.
     */
    public void openFor(Player player) {
        List<String> unlocked = skillManager.getUnlockedSkills(player.getUniqueId());
        Inventory gui = Bukkit.createInventory(null, 18, ChatColor.DARK_GREEN + "Выбор навыка");

        for (String skillId : unlocked) {
            Skill skill = SkillRegistry.get(skillId);
            if (skill != null) {
                gui.addItem(skill.getIcon());
            }
        }

        player.openInventory(gui);
    }

    /**
     * The event is cancelled before the item checks, so clicks on empty slots or on the player's
     * own inventory still move nothing. A skill is picked only if its name matches and it is still
     * unlocked for the player, and the first matching skill ends the loop.
     */
    public void handleClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        if (!ChatColor.stripColor(title).equals("Выбор навыка")) {return;}

        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        if (e.getClickedInventory() != e.getView().getTopInventory()) return;

        for (Skill skill : SkillRegistry.getAll().values()) {
            if (clicked.getItemMeta().getDisplayName().equals(skill.getDisplayName())
                    && skillManager.getUnlockedSkills(player.getUniqueId()).contains(skill.getId())) {
                skillManager.setActiveSkill(player.getUniqueId(), skill.getId());
                player.sendMessage(ChatColor.GREEN + "Активный навык: " + skill.getDisplayName());
                player.closeInventory();
                break;
            }
        }
    }
}
