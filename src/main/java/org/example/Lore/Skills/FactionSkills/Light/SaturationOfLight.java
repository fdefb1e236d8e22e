/*
 * Grants a daytime-only absorption buff with a 30-minute cooldown per player. activate first
 * rejects night, then checks and records the cooldown, then applies the effect. A refused night
 * attempt does not use up the cooldown.
 */
package org.example.Lore.Skills.FactionSkills.Light;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class SaturationOfLight implements Skill {
    /**
     * 720 ticks, about 36 seconds.
     */
    private static final int BASE_DURATION = 720;
    /**
     * Cooldown in seconds; 1800 matches the 30 minutes in the lore.
     */
    private static final int COOLDOWN_TIME = 1800;

    private final Main plugin;
    /**
     * Held per instance, in epoch seconds; an absent entry reads as 0, so a first use always
     * passes.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public SaturationOfLight(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "light_saturation";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.AQUA + "Насыщение";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.GLOWSTONE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Днём вы можете получить дополнительные сердца.",
                ChatColor.GRAY + "Кулдаун: 30 минут"
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        // The day check comes before the cooldown check, so a refusal at night leaves the cooldown
        // unchanged.
        if (!isDay(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "Сейчас ночь. Вы не можете насытиться.");
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        UUID uuid = player.getUniqueId();
        long lastUsed = cooldowns.getOrDefault(uuid, 0L);

        // Example: a use 1500 s ago leaves 300 s, shown as raw seconds.
        if (now - lastUsed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - (now - lastUsed);
            player.sendMessage(ChatColor.RED + "Насыщение ещё не готово. Подождите " + timeLeft + " сек.");
            return;
        }

        cooldowns.put(uuid, now);

        // Amplifier 10 means absorption level XI.
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, BASE_DURATION, 10));

        player.sendMessage(ChatColor.AQUA + "Вы использовали: " + getDisplayName());
    }

    private boolean isDay(World world) {
        long time = world.getTime();
        // World time runs 0–23999 per cycle; only the first 12000 ticks count as day here.
        return time >= 0 && time < 12000;
    }
}
