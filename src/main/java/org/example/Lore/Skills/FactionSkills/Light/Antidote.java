/*
 * Implements a faction skill that strips a fixed set of harmful potion effects from the caster,
 * reports how many were removed, and then starts a ten-minute per-player cooldown. Timestamps are
 * kept in milliseconds in a static map shared by all instances and are converted to seconds only
 * for the check.
 */
package org.example.Lore.Skills.FactionSkills.Light;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class Antidote implements Skill {

    private static final int COOLDOWN_SECONDS = 600; // 10 минут
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Only these types are removed; any other active effect stays. Each instance builds its own
     * copy, with the same contents every time.
     */
    private final Set<PotionEffectType> negativeEffects = new HashSet<>(Arrays.asList(
            PotionEffectType.BLINDNESS,
            PotionEffectType.NAUSEA,
            PotionEffectType.HUNGER,
            PotionEffectType.POISON,
            PotionEffectType.SLOWNESS,
            PotionEffectType.MINING_FATIGUE,
            PotionEffectType.UNLUCK,
            PotionEffectType.WEAKNESS,
            PotionEffectType.WITHER,
            PotionEffectType.LEVITATION,
            PotionEffectType.DARKNESS
    ));

    @Override
    public String getId() {
        return "antidote";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.AQUA + "Антидот";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.MILK_BUCKET);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Снимает все негативные эффекты.",
                    ChatColor.GRAY + "Кулдаун: 10 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long now = System.currentTimeMillis();
        // A missing entry defaults to 0, which makes the elapsed time the whole epoch, so a first
        // use always passes the check.
        long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            // Example: 125,000 ms since the last use gives 125 seconds, leaving 475, which is
            // shown as 7м 55с.
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Антидот на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        // Снять все негативные эффекты
        int removed = 0;
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (negativeEffects.contains(effect.getType())) {
                player.removePotionEffect(effect.getType());
                // Adds one per removed effect type, since removePotionEffect clears by type.
                removed++;
            }
        }

        if (removed > 0) {
            player.sendMessage(ChatColor.GREEN + "Вы использовали Антидот и сняли " + removed + " негативных эффектов!");
        } else {
            player.sendMessage(ChatColor.YELLOW + "На вас не было негативных эффектов.");
        }

        // Recorded after the effects are handled, and also when nothing was removed, so a use with
        // no effects to clear still starts the cooldown.
        cooldowns.put(player.getUniqueId(), now);
    }

    /**
     * Splits the seconds into whole minutes and a remainder for the cooldown message; for example,
     * 600 gives 10м 0с.
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }
}
