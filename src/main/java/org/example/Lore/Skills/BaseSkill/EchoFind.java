/*
 * Provides a skill that makes every other living entity within 50 blocks in the caster's world
 * glow for 10 seconds, with a 10-minute cooldown for each player. activate checks and records the
 * cooldown, collects nearby entities through getEntityInRadius, and applies the glowing effect to
 * each one. Cooldown times are kept in epoch seconds in a static map shared by all instances.
 */
package org.example.Lore.Skills.BaseSkill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class EchoFind implements Skill, Listener {
    private final Main plugin;
    private static final int BASE_DURATION = 10;
    private static final int COOLDOWN_TIME = 600;
    /**
     * Maps player UUID to last use in epoch seconds; it is kept in memory only, and entries are
     * never removed.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public EchoFind(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "echo_find";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.DARK_BLUE + "Эхо поиска.";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack icon = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(java.util.List.of(ChatColor.GRAY + "Подсвечивает существ в радиусе 50 блоков.",
                ChatColor.DARK_GRAY + "Кулдаун: 10 минут"));
        icon.setItemMeta(meta);
        return icon;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long currentTime = System.currentTimeMillis() / 1000;
        UUID playerUUID = player.getUniqueId();

        // A missing entry defaults to 0, so a first use always passes the 600-second check.
        long lastUse = cooldowns.getOrDefault(playerUUID, 0L);
        long timePassed = currentTime - lastUse;

        if (timePassed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - timePassed;
            player.sendMessage(ChatColor.RED + "Эхо поиска на кулдауне: " + timeLeft / 60 + " мин " + timeLeft % 60 + " сек.");
            return;
        }
        // The cooldown is recorded before the scan, so it is spent even when no entities are
        // found.
        cooldowns.put(playerUUID, currentTime);
        List<LivingEntity> entities = getEntityInRadius(player, 50);
        for (LivingEntity entity : entities) {
            // 200 ticks is 10 seconds at amplifier 0. The flags make the effect ambient and hide
            // both its particles and its icon.
            entity.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0, true, false, false));
        }
        player.sendMessage(ChatColor.GOLD + "Вы активировали навык: " + getDisplayName());
    }

    /**
     * Walks every living entity in the caster's world, including other players and mobs but not
     * the caster, and keeps those whose straight-line distance is at most radius. The cost grows
     * with the world's total entity count, not with the radius.
     */
    private List<LivingEntity> getEntityInRadius(Player center, double radius) {
        return center.getWorld().getLivingEntities().stream().filter(p -> !p.equals(center) &&
                p.getLocation().distance(center.getLocation()) <= radius).toList();
    }
}
