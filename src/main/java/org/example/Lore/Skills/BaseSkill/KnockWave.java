/*
 * Provides a skill that pushes nearby players directly away from the caster, with a 15-minute
 * cooldown for each player. activate checks and records the cooldown in epoch seconds in a static
 * shared map. It then asks HelpfulMethods for the players within 5 blocks and gives each one a
 * fixed-strength velocity that points from the caster to that player.
 */
package org.example.Lore.Skills.BaseSkill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class KnockWave implements Skill{
    private final Main plugin;
    /**
     * 900 seconds matches the "15 минут" shown on the icon.
     */
    private static final int COOLDOWN_TIME = 900;
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public KnockWave(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "knock_wave";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.GOLD + "Отталкивающая волна";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack icon = new ItemStack(Material.WIND_CHARGE);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(ChatColor.GRAY + "Отталкивает врагов от вас.",
                ChatColor.DARK_GRAY + "Кулдаун: 15 минут"));
        icon.setItemMeta(meta);
        return icon;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long currentTime = System.currentTimeMillis() / 1000;
        UUID playerUUID = player.getUniqueId();

        long lastUse = cooldowns.getOrDefault(playerUUID, 0L);
        long timePassed = currentTime - lastUse;

        if (timePassed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - timePassed;
            player.sendMessage(ChatColor.RED + "Отталкивающая волна на кулдауне: " + timeLeft / 60 + " мин " + timeLeft % 60 + " сек.");
            return;
        }
        cooldowns.put(playerUUID, currentTime);

        // The query returns players only, so mobs in range are not pushed.
        List<Player> inRange = HelpfulMethods.getPlayersInRadius(player, 5.0);
        for (Player target : inRange) {
            Location playerLocation = player.getLocation();
            Location targetLocation = target.getLocation();

            // The vector from the caster to the target, so after scaling it points away from the
            // caster.
            Vector knockBack = targetLocation.toVector().subtract(playerLocation.toVector());

            // A target standing exactly on the caster's position gives a zero vector that cannot
            // be normalized, so that target is skipped.
            if (knockBack.length() > 0) {
                knockBack.normalize();
                double strength = 2.0;
                // Every pushed player gets speed 2.0 whatever their distance. Example: a target 3
                // blocks east at the same height gives (3,0,0), normalized to (1,0,0), then scaled
                // to (2,0,0), with no upward lift.
                knockBack.multiply(strength);

                target.setVelocity(knockBack);
            }

        }
        player.sendMessage(ChatColor.GOLD + "Вы активировали навык: " + getDisplayName());
    }

}
