/*
 * Applies bonus effects for custom foods recognised by byte-typed tags in the item's persistent
 * data. Each tag is tested independently, so an item carrying several tags gets every matching
 * effect. Any consumed item with meta then grants the "food" advancement.
 */
package org.example.Global.GameChanges.FoodChanges;

import java.util.Random;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Main;

public class ConsumeListener implements Listener {
    /**
     * One Random instance is shared across all consume events for the honey chips roll.
     */
    Random random = new Random();
    @EventHandler
    private void onConsume(PlayerItemConsumeEvent event){
        Player player = event.getPlayer();
        ItemStack food = event.getItem();
        ItemMeta foodMeta = food.getItemMeta();

        // Items without meta have no tags, and they also skip the advancement below.
        if (foodMeta == null) return;

        PersistentDataContainer pdc = foodMeta.getPersistentDataContainer();

        // The tag only matches when it was stored as BYTE; other data types under the same key do
        // not count.
        if (pdc.has(new NamespacedKey(Main.getInstance(), "honey_pie"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0));
            Main.getInstance().getSanitySystem().addSanity(player, 5);
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "honey_waffles"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0));
            Main.getInstance().getSanitySystem().addSanity(player, 2);
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "honey_chips"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 0));
            // The sanity point is given only when the roll is at most 0.30, about 30% of the time.
            if (random.nextDouble() <= 0.30 ){
                Main.getInstance().getSanitySystem().addSanity(player, 1);
            }
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "berry_shake"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "apple_shake"), PersistentDataType.BYTE)) {
            // Instant health needs only 1 tick, and amplifier 0 is the base heal.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_HEALTH, 1, 0));
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "gapple_shake"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 400, 0));
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "air_bun"), PersistentDataType.BYTE)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 60, 0));
        }
        if (pdc.has(new NamespacedKey(Main.getInstance(), "iced_watermelon"), PersistentDataType.BYTE)) {
            double temp = Main.getInstance().getTemperatureManager().getPlayerTemperature(player.getUniqueId());
            // Lowers the stored temperature by a flat 0.5; for example, 20.0 becomes 19.5.
            double newTemp = temp - 0.5;
            Main.getInstance().getTemperatureManager().setPlayerTemperature(player.getUniqueId(), newTemp);
        }
        Main.getInstance().getAdvancementManager().grantAdvancement(player, "food");

    }
}
