/*
 * Implements a faction skill that, once per ten-minute per-player cooldown, gives Weakness and
 * Slowness to each player in a 15-block radius that the shared helper judges an enemy, and sends a
 * message to those it judges allies. It then deals 3 damage to the caster. The length and strength
 * of the effects grow with the caster's levels as the plugin reports them. The cooldown table and
 * the plugin reference are static, so all instances share them.
 */
package org.example.Lore.Skills.FactionSkills.Death;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class SacrificeScream implements Skill, Listener {
    // Настройки умения Жертвенный крик
    private static final int DURATION = 10; // Длительность действия в секундах
    /**
     * Seconds, compared against the whole-second timestamps taken in activate.
     */
    private static final int COOLDOWN_TIME = 600; // Время перезарядки в секундах (10 минут)
    private static final int DAMAGE_TO_USER = 3; // Урон адепту (1.5 сердца = 3 урона)
    /**
     * Keyed by UUID, holds the epoch second of each player's last successful use; nothing in this
     * class removes entries.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    private static Main plugin;

    public SacrificeScream(Main plugin) {
        // The field is static, so each new instance replaces the plugin reference that every
        // instance reads in activate.
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "sacrifice_scream";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.DARK_RED + "Жертвенный крик.";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.GOAT_HORN);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Накладывает дебаффы на игроков-противников вокруг.",
                ChatColor.GRAY + "Кулдаун: 10 минута"
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long currentTime = System.currentTimeMillis() / 1000;

        // Проверяем перезарядку
        Long lastUsed = cooldowns.get(player.getUniqueId());
        // Example: last use at second 1000, now 1300, so 300 < 600 and the message reports 600 -
        // 300 = 300 seconds left. A player with no entry always passes.
        if (lastUsed != null && currentTime - lastUsed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - (currentTime - lastUsed);
            player.sendMessage(ChatColor.RED + "Жертвенный Крик на кулдауне. Подождите еще " + timeLeft + " секунд.");
            // Returning here leaves the stored timestamp unchanged, so a blocked attempt does not
            // restart the cooldown.
            return;
        }

        // Обновляем время последнего использования
        cooldowns.put(player.getUniqueId(), currentTime);

        // Рассчитываем продолжительность эффектов (10 сек + 5 сек за каждый из уровней 4, 6, 8, 10)
        int extraDuration = 0;
        // Each of the four checks adds 5 seconds on its own; if all pass, the total is 10 + 20 =
        // 30 seconds, which becomes 600 ticks below.
        if (plugin.hasLevel(player, 4)) extraDuration += 5;
        if (plugin.hasLevel(player, 6)) extraDuration += 5;
        if (plugin.hasLevel(player, 8)) extraDuration += 5;
        if (plugin.hasLevel(player, 10)) extraDuration += 5;

        int duration = DURATION + extraDuration;

        // Проверяем уровень 7 для увеличения уровня эффекта
        int amplifier = plugin.hasLevel(player, 7) ? 1 : 0;

        // Получаем всех игроков в радиусе 15 блоков
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadius(player, 15.0);

        // Обрабатываем игроков в радиусе
        for (Player target : playersInRange) {
            // Если это противник
            if (HelpfulMethods.isEnemy(target, player)) {
                // Duration is converted to ticks at 20 per second; amplifier 0 is effect level I,
                // and 1 (from the level 7 check) is level II.
                target.addPotionEffect(new PotionEffect(
                        PotionEffectType.WEAKNESS,
                        duration * 20,
                        amplifier
                ));

                target.addPotionEffect(new PotionEffect(
                        PotionEffectType.SLOWNESS,
                        duration * 20,
                        amplifier
                ));

                // Сообщение жертве
                target.sendMessage(ChatColor.RED + "Вы ощущаете страх от жертвенного крика Альянса!");
                target.getWorld().spawnParticle(
                        Particle.DRIPPING_DRIPSTONE_LAVA,
                        target.getLocation(),
                        30
                );
            }

            // Если это союзник, сообщаем ему
            if (HelpfulMethods.isAlly(target, player)) {
                // The enemy and ally checks are independent, so a target the helper reports as
                // both gets the debuffs and this message too.
                target.sendMessage(ChatColor.DARK_RED + "Ваш союзник использовал Жертвенный Крик!");
            }
        }

        // Активатор получает урон
        player.damage(DAMAGE_TO_USER);

        // Сообщение активатору
        player.sendMessage(ChatColor.DARK_RED + "Вы активировали Жертвенный Крик!");
    }
}
