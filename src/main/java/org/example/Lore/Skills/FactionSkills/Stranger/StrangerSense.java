/*
 * Makes nearby enemy players glow for a while and lists their names to the caster, once a
 * per-player cooldown has passed. activate checks and stamps the cooldown, derives the glow
 * duration and search radius from the caster's level checks, and gathers players in range. It then
 * filters them through isEnemy (which relies on isAlly) plus a faction comparison. The cooldown
 * map is static, so every instance shares it.
 */
package org.example.Lore.Skills.FactionSkills.Stranger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Factions.Player.Levels;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class StrangerSense implements Skill, Listener {
    private static final int BASE_DURATION = 5;
    private static final int COOLDOWN_TIME = 300;
    /**
     * Last activation per player in epoch seconds. A missing entry reads as 0, so a player's first
     * use always passes the cooldown check.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Main plugin;

    public StrangerSense(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "stranger_sense";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.YELLOW + "Шестое чувство";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.ENDER_EYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Подсвечивает врагов в радиусе 25 блоков.",
                ChatColor.DARK_GRAY + "Кулдаун: 5 минут"
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        // Whole seconds, matching COOLDOWN_TIME. For example, last use at 1000 and now at 1100
        // leaves 200 seconds, shown as 3 min 20 sec.
        long now = System.currentTimeMillis() / 1000;
        UUID uuid = player.getUniqueId();
        long lastUsed = cooldowns.getOrDefault(uuid, 0L);

        if (now - lastUsed < COOLDOWN_TIME) {
            long left = COOLDOWN_TIME - (now - lastUsed);
            player.sendMessage(ChatColor.RED + "Шестое чувство на кулдауне: " + (left / 60) + " мин " + (left % 60) + " сек.");
            return;
        }

        // The cooldown is stamped before any targets are searched, so an activation that finds no
        // enemies still costs the full 300 seconds.
        cooldowns.put(uuid, now);

        // Each passing level check adds 5 seconds. With all four passing, the duration is 5 + 20 =
        // 25 seconds, which the glow effect turns into 500 ticks.
        int extra = 0;
        if (plugin.hasLevel(player, 4)) extra += 5;
        if (plugin.hasLevel(player, 6)) extra += 5;
        if (plugin.hasLevel(player, 8)) extra += 5;
        if (plugin.hasLevel(player, 10)) extra += 5;

        int totalDuration = BASE_DURATION + extra;

        // With all four checks passing, the radius is 25 + 5 + 20 + 25 + 25 = 100 blocks.
        int radius = 25;
        if (plugin.hasLevel(player, 4)) radius += 5;
        if (plugin.hasLevel(player, 6)) radius += 20;
        if (plugin.hasLevel(player, 8)) radius += 25;
        if (plugin.hasLevel(player, 10)) radius += 25;

        List<Player> inRange = getPlayersInRadius(player, radius);
        List<String> enemiesNames = new ArrayList<>();

        for (Player target : inRange) {
            if (!isEnemy(target, player)) continue;
            // Targets in the caster's own faction are skipped even when isEnemy accepted them.
            if (Levels.getInstance().getFaction(target) == Levels.getInstance().getFaction(player)) continue;

            // Amplifier 0, ambient, with particles and icon hidden.
            target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, totalDuration * 20, 0, true, false, false));
            enemiesNames.add(target.getName());
        }

        player.sendMessage(ChatColor.GOLD + "Вы активировали навык: " + getDisplayName());
        if (enemiesNames.isEmpty()) {
            player.sendMessage(ChatColor.GRAY + "В радиусе врагов не найдено.");
        } else {
            player.sendMessage(ChatColor.YELLOW + "Игроки рядом: " + String.join(", ", enemiesNames));
        }
    }
    /**
     * Only players in the caster's world are measured, and the caster is excluded.
     */
    private List<Player> getPlayersInRadius(Player center, double radius) {
        return center.getWorld().getPlayers().stream()
                .filter(p -> !p.equals(center) && p.getLocation().distance(center.getLocation()) <= radius)
                .toList();
    }

    /**
     * Counts as an ally the caster itself, any player whose faction is LIGHT whatever the caster's
     * faction, or a player in the same clan as the caster.
     */
    private boolean isAlly(Player player, Player caster) {
        if (player.getUniqueId().equals(caster.getUniqueId())) {
            return true;
        }


        if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
            return true; // Союзники из Светлой фракции
        }


        if (Main.getInstance().getClanPrefab().arePlayersInSameClan(player.getUniqueId(), caster.getUniqueId())) {
            return true;
        }

        return false;
    }

    private boolean isEnemy(Player player, Player caster) {
        return !player.getUniqueId().equals(caster.getUniqueId()) && !isAlly(player, caster);
    }
}
