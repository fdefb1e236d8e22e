/*
 * Applies fixed potion effects for selected vanilla foods when a player consumes them. The
 * food-to-effects table is built once in the constructor, and the handler looks up the eaten
 * item's material.
 */
package org.example.Global.GameChanges.FoodChanges;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Main;

public class EatingSpecialFood implements Listener {
    private final Map<Material, List<PotionEffect>> foodEffects = new HashMap<>();

    public EatingSpecialFood() {
        registerEffects();
    }

    private void registerEffects() {
        // Glow berries give 5 seconds each of Glowing and Night Vision.
        foodEffects.put(Material.GLOW_BERRIES, Arrays.asList(
                new PotionEffect(PotionEffectType.GLOWING, 20*5, 0),
                new PotionEffect(PotionEffectType.NIGHT_VISION, 20*5, 0)
        ));

        // A honey bottle gives 10 seconds of Regeneration I.
        foodEffects.put(Material.HONEY_BOTTLE, Collections.singletonList(
                new PotionEffect(PotionEffectType.REGENERATION, 20*10, 0)
        ));
    }

    @EventHandler
    public void onSpecialFoodConsume(PlayerItemConsumeEvent event) {

        Material food = event.getItem().getType();
        Player player = event.getPlayer();

        if (foodEffects.containsKey(food)) {
            for (PotionEffect effect : foodEffects.get(food)) {
                player.addPotionEffect(effect);
                // The grant sits inside the loop, so it is called once per effect, which is twice
                // for glow berries.
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "food");
            }
        }
    }
}
