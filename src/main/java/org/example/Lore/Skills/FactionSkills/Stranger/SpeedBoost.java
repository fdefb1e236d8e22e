/*
 * Gives the caster ten seconds of Speed one amplifier above any Speed they already have, with a
 * ten-minute per-player cooldown. activate reads the static cooldown map and refuses with a
 * minutes-and-seconds countdown if it is used too soon. Otherwise it applies the effect and only
 * then records the use time. Because the map is static, all SpeedBoost instances share one
 * cooldown per player.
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

public class SpeedBoost implements Skill {

    private static final int COOLDOWN_SECONDS = 10 * 60; // 10 минут
    private static final int DURATION_TICKS = 200; // 10 секунд

    /**
     * Maps a UUID to the millisecond timestamp of the last use; a missing entry reads as 0, so a
     * first use passes the check.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    @Override
    public String getId() {
        return "speed_boost";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.YELLOW + "Ускорение";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Увеличивает скорость на 10 секунд.",
                    ChatColor.GRAY + "Уровень эффекта +1 к текущему.",
                    ChatColor.GRAY + "Кулдаун: 10 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long now = System.currentTimeMillis();
        long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Elapsed time is truncated to whole seconds, so 599.9 seconds counts as 599 and still
        // blocks.
        long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Навык Ускорение на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        // Получение текущего уровня скорости
        PotionEffect currentEffect = player.getPotionEffect(PotionEffectType.SPEED);
        // Stacks on the current level: an active Speed at amplifier 1 becomes amplifier 2, and
        // with no Speed active it starts at 0.
        int newAmplifier = 0;
        if (currentEffect != null) {
            newAmplifier = currentEffect.getAmplifier() + 1;
        }

        // Наложение эффекта скорости на 10 секунд
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, DURATION_TICKS, newAmplifier, true, true));

        player.sendMessage(ChatColor.AQUA + "Вы активировали Ускорение! Скорость увеличена на 10 секунд.");

        cooldowns.put(player.getUniqueId(), now);
    }

    private String formatTime(long seconds) {
        // Splits seconds into whole minutes and the remainder; for example, 125 gives "2м 5с".
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }
}
