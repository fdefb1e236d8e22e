package org.example.Lore.Skills.System;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

/**
 * Shift plus right-click uses the active skill, either with an empty main hand or while holding an
 * item tagged with the skill_book integer key.
 */
public class SkillListener implements Listener {
    private final PlayerSkillManager skillManager;

    public SkillListener(PlayerSkillManager skillManager) {
        this.skillManager = skillManager;
    }

    @EventHandler
    public void onPlayerUseSkill(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        ItemStack item = player.getItemInHand();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "skill_book");

        if (!player.isSneaking()) return; //return, если не нажал shift

        // On a block both hands fire; in the air only a hand that holds something does, so with the main hand empty
        // the air click comes as OFF_HAND.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getHand() != EquipmentSlot.HAND) return;

        // Matches both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK.
        if (!e.getAction().toString().contains("RIGHT_CLICK")) return; // return, если не правая кнопка мыши

        if (player.getInventory().getItemInMainHand().getType() != Material.AIR) return; // return, если в основной руке не воздух

        String activeSkillId = skillManager.getActiveSkill(player.getUniqueId());
        Skill skill = SkillRegistry.get(activeSkillId);

        if (skill != null) {
            // getClickedBlock is null on air clicks, so skills must handle a null block.
            skill.activate(player, e.getClickedBlock());
            // Called on every activation, not only the first.
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_skill");
        } else {
            player.sendMessage(ChatColor.RED + "У вас не выбран активный навык!");
        }
    }
    @EventHandler
    public void onPlayerUseSkillBook(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        ItemStack item = player.getItemInHand();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "skill_book");

        if (!player.isSneaking()) return; //return, если не нажал shift

        if (!e.getAction().toString().contains("RIGHT_CLICK")) return; // return, если не правая кнопка мыши
        if (e.getHand() != EquipmentSlot.HAND) return;

        // Only the key's presence is checked, not its value.
        if (item.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
            String activeSkillId = skillManager.getActiveSkill(player.getUniqueId());
            Skill skill = SkillRegistry.get(activeSkillId);

            if (skill != null) {
                skill.activate(player, e.getClickedBlock());
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_skill");
            } else {
                player.sendMessage(ChatColor.RED + "У вас не выбран активный навык!");
            }
        }
    }
}
