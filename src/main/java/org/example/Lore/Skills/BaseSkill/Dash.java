/*
 * Provides a skill that launches the player horizontally in the direction they face, three seconds
 * after activation, with a 30-second cooldown for each player. activate first checks the shared
 * cooldown map and reports the time left if the skill is not ready. Otherwise it records the
 * current time and schedules the delayed push on the main thread.
 */
package org.example.Lore.Skills.BaseSkill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class Dash implements Skill {
    private final Main plugin;
    private static final int COOLDOWN_TIME = 30;
    /**
     * Holds the last-use time in epoch seconds for each player UUID. It is static, so every Dash
     * instance shares it; it lives only in memory and entries are never removed.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    public Dash(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "dash";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.GOLD + "Рывок";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack icon = new ItemStack(Material.WIND_CHARGE);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(ChatColor.GRAY + "Обычный рывок. Работает по направлению взгляда",
                ChatColor.DARK_GRAY + "Кулдаун: 30 секунд"));
        icon.setItemMeta(meta);
        return icon;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {

        long currentTime = System.currentTimeMillis() / 1000;
        UUID playerUUID = player.getUniqueId();

        // A player with no entry gets 0, so timePassed is the full epoch-seconds count and their
        // first use always passes the check.
        long lastUse = cooldowns.getOrDefault(playerUUID, 0L);
        long timePassed = currentTime - lastUse;

        if (timePassed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - timePassed;
            // Example: last use at second 1000 and a retry at 1012 gives timePassed 12, timeLeft
            // 18, shown as "0 мин 18 сек".
            player.sendMessage(ChatColor.RED + getDisplayName() + " на кулдауне: " + timeLeft / 60 + " мин " + timeLeft % 60 + " сек.");
            return;
        }

        // The cooldown is spent here, before the delayed task runs, so it still counts even if the
        // task later returns without dashing.
        cooldowns.put(playerUUID, currentTime);

        // The dash itself happens three seconds after activation
        Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
            // 3 * 20 ticks is three seconds, and the player may have logged out or died during
            // that time.
            if (!player.isOnline() || player.isDead()) return;

            Vector direction = player.getLocation().getDirection();
            // The facing direction is read when the task runs, not at activation, and its vertical
            // part is dropped. A player looking straight up or down has no horizontal component
            // left, which the zero-length check below catches before normalize.
            direction.setY(0);

            if (direction.lengthSquared() == 0) return;

            direction.normalize();

            double strength = 1.8;
            // multiply changes the vector in place; the result has length 1.8 and is set as the
            // player's velocity.
            Vector dash = direction.multiply(strength);

            player.setVelocity(dash);

            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.2f);
        }, 3 * 20L);

        player.sendMessage(ChatColor.GOLD + "Вы активировали навык: " + getDisplayName());
    }
}
