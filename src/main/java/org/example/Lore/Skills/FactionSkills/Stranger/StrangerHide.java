/*
 * Makes the caster invisible, fast and highly resistant for a few seconds, with a fifteen-minute
 * per-player cooldown. activate checks the static cooldown map, and then
 * makeInvulnerableInvisibleFast applies three effects whose length grows with the caster's levels.
 * activate then sends a message and records the use time. makeInvulnerableInvisibleFast is public
 * and has no cooldown check of its own, so any other caller bypasses the cooldown.
 */
package org.example.Lore.Skills.FactionSkills.Stranger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class StrangerHide implements Skill {

    private static final int COOLDOWN_SECONDS = 15 * 60; // 15 минут
    /**
     * Duration in ticks, not seconds; 100 ticks is the five seconds noted.
     */
    private static final int BASE_DUR = 100; // 5 секунд


    // Хранение кулдаунов: UUID игрока -> время последнего использования
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    private final Main plugin;

    public StrangerHide(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "hide";  // Уникальный id для навыка
    }

    @Override
    public String getDisplayName() {
        return ChatColor.YELLOW + "Сокрытие";
    }

    @Override
    public ItemStack getIcon() {
        // Иконка — незеритовый шлем
        ItemStack item = new ItemStack(Material.NETHERITE_HELMET);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Даёт временную неуязвимость, невидимость и скорость.",
                    ChatColor.GRAY + "Кулдаун: 15 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long now = System.currentTimeMillis();
        long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Truncated to whole seconds and compared with 900 seconds.
        long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Навык Сокрытие на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        // Накладываем эффекты
        makeInvulnerableInvisibleFast(player);


        player.sendMessage(ChatColor.AQUA + "Вы активировали Сокрытие! Скорость увеличена на 10 секунд.");

        // Written after the effects, so only an activation that passes the cooldown check starts a
        // new cooldown.
        cooldowns.put(player.getUniqueId(), now);
    }

    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }

    public void makeInvulnerableInvisibleFast(Player entity) {
        // Each of levels 8, 9 and 10 that hasLevel confirms adds 5 ticks; passing only 8 and 9
        // gives 110 ticks.
        int duration = BASE_DUR;
        if (plugin.hasLevel(entity, 8)) duration += 5;
        if (plugin.hasLevel(entity, 9)) duration += 5;
        if (plugin.hasLevel(entity, 10)) duration += 5;

        // The three false flags turn off ambient mode, particles and the effect icon, and all
        // three effects share the same duration.
        entity.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, duration, 0, false, false, false));
        entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 3, false, false, false));
        // Speed is applied at amplifier 3 and Resistance at amplifier 255.
        entity.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, duration, 255, false, false, false));
    }
}
