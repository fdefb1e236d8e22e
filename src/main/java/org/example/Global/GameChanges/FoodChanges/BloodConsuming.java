/*
 * Reacts to drinking tagged blood bottles by changing sanity, granting an advancement and, for the
 * DEATH faction, awarding experience. The item's persistent data is checked for three keys in
 * order, and only the first match is handled.
 */
package org.example.Global.GameChanges.FoodChanges;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class BloodConsuming implements Listener {
    @EventHandler
    private void onPlayerConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        // Items without meta cannot carry the tags, so they are skipped before the meta is read.
        if (!item.hasItemMeta()) {
            return;
        }

        NamespacedKey bloodKey = new NamespacedKey(Main.getInstance(), "blood_bottle");
        NamespacedKey hotBloodKey = new NamespacedKey(Main.getInstance(), "hot_blood_bottle");
        NamespacedKey holyBloodKey = new NamespacedKey(Main.getInstance(), "holy_blood_bottle");

        // Plain blood costs 5 sanity, and DEATH members get 25 XP, an XP bar and a refreshed tab
        // name.
        if (item.getItemMeta().getPersistentDataContainer().has(bloodKey)) {
            Main.getInstance().getSanitySystem().addSanity(player, -5);
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "blood_consume");
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH){
                Main.getInstance().getLevelManager().addExperience(player.getUniqueId(), 25);
                new LevelUp(Main.getInstance()).showXpGainBar(player, 25);
                Main.getInstance().updateTabName(player);
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "blood_consume");
            }
        } else if(item.getItemMeta().getPersistentDataContainer().has(hotBloodKey)) {
            Main.getInstance().getSanitySystem().addSanity(player, -10);
            // 100 fire ticks sets the player burning for 5 seconds.
            player.setFireTicks(100);
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH){
                Main.getInstance().getLevelManager().addExperience(player.getUniqueId(), 50);
                new LevelUp(Main.getInstance()).showXpGainBar(player, 50);
                Main.getInstance().updateTabName(player);
            }
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "blood_consume");
        } else if(item.getItemMeta().getPersistentDataContainer().has(holyBloodKey)) {
            // Holy blood restores 5 sanity and gives no XP. DEATH members only get a warning
            // message.
            Main.getInstance().getSanitySystem().addSanity(player, 5);
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH){
                player.sendMessage(ChatColor.DARK_RED + "Вы предаёте Затмение такими действиями...");
            }
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "blood_consume");}

    }
}
