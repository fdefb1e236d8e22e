/*
 * Creates a paper item tagged as the haste skill blueprint. When a player right-clicks with such
 * an item, it unlocks the "haste" skill through the plugin's skill manager and takes one item from
 * the stack. createHasteBlueprint and the handler share the HasteKey tag, and that tag alone
 * identifies the item; name and lore play no part in the check.
 */
package org.example.Items.Usable.Other.Blueprints;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class SkillBlueprints implements Listener {
    /**
     * Built once when the class is initialised, from Main.getInstance(), so the plugin instance
     * must already be set by then.
     */
    static NamespacedKey HasteKey = new NamespacedKey(Main.getInstance(), "haste_blueprint");

    public static ItemStack createHasteBlueprint() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Писания гномов");
        meta.setLore(List.of(
                ChatColor.GRAY + "Раскрывает навык Благословление гномов. Пахнет углём.",
                ChatColor.GOLD + "Книга знаний."
        ));

        item.setItemMeta(meta);

        // делаем custom model data для ресурспака

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The string "haste_blueprint" is what a resource pack can match to give this item its own
        // model.
        cmdComponent.setStrings(List.of("haste_blueprint"));

        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(HasteKey, PersistentDataType.BYTE, (byte) 1);

        // Applied a second time because the model data and the tag were put on meta after the
        // earlier setItemMeta, and the stack keeps its own copy of the meta it was given.
        item.setItemMeta(meta);

        return item;
    }

    @EventHandler
    private void onBlueprintUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
                event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();

        if (item == null || item.getType() != Material.PAPER) {
            return;
        }
        if (!item.hasItemMeta()) {
            return;
        }
        // Only the tag's presence is checked, not its byte value, so any item carrying the key
        // counts as the haste blueprint.
        if (item.getPersistentDataContainer().has(HasteKey, PersistentDataType.BYTE)) {
            Main.getInstance().getSkillManager().unlockSkill(player.getUniqueId(), "haste");
            // One item is removed on every successful use, whatever unlockSkill does with a skill
            // the player already has.
            item.setAmount(item.getAmount() - 1);
            player.sendMessage(ChatColor.GREEN + "Вы изучили новый навык!");

            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

        }
    }
}
