package org.example.Lore.Skills.FactionSkills.Death;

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
import org.example.Manager.HelpfulMethods;

/**
 * Cooldowns are static and keyed by the player's UUID, so every instance of this skill shares one
 * cooldown table.
 */
public class Rage implements Skill, Listener {
    // Настройки умения Ярость
    private static final int DURATION = 10; // Длительность действия в секундах
    private static final int COOLDOWN_TIME = 600; // Время перезарядки в секундах (10 минут)
    private static final int MAX_RESISTANCE_LEVEL = 3; // Максимальный уровень сопротивления
    private static final int PLAYERS_FOR_MAX_RESISTANCE = 5; // Количество игроков для максимального сопротивления
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    private static Main plugin;

    public Rage(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "rage";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.DARK_RED + "Ярость.";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.MACE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Наносит сильный удар по области и усиливает вас.",
                ChatColor.GRAY + "Сила усиления зависит от количества врагов рядом.",
                ChatColor.GRAY + "Кулдаун: 10 минут."
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        // Whole seconds since the epoch, so the cooldown is checked at one-second resolution.
        long currentTime = System.currentTimeMillis() / 1000;

        // Проверяем перезарядку
        Long lastUsed = cooldowns.get(player.getUniqueId());
        // A player with no entry has never used the skill and passes straight through.
        if (lastUsed != null && currentTime - lastUsed < COOLDOWN_TIME) {
            // This is always between 1 and 600 here. For example, a use 100 seconds ago leaves
            // 500.
            long timeLeft = COOLDOWN_TIME - (currentTime - lastUsed);
            player.sendMessage(ChatColor.RED + "Ярость на кулдауне. Подождите еще " + timeLeft + " секунд.");
            return;
        }

        // Обновляем время последнего использования
        cooldowns.put(player.getUniqueId(), currentTime);

        // Получаем всех игроков в радиусе 30 блоков (радиус поражения)
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadius(player, 30.0);

        // Подсчитываем количество игроков не из фракции Смерти
        long enemyCount = playersInRange.stream()
                .filter(target -> target != player && Levels.getInstance().getFaction(target) != Levels.Faction.DEATH)
                .count();

        // Определяем уровень сопротивления (линейное увеличение от 1 до 3 при 0-5 врагах)
        int resistanceLevel = calculateResistanceLevel(enemyCount);

        // Обрабатываем игроков в радиусе
        for (Player target : playersInRange) {
            // Enemy and ally checks are separate ifs, so each target is judged by both.
            if (HelpfulMethods.isEnemy(target, player)) {
                // Наносим мгновенный урон
                target.addPotionEffect(new PotionEffect(
                        PotionEffectType.INSTANT_DAMAGE,
                        1,
                        2, // Уровень
                        false,
                        false,
                        false
                ));

                // Сообщение жертве
                target.sendMessage(ChatColor.RED + "Участник Альянса выглядит безумно!");
            }

            // Если это союзник, даем сопротивление
            if (HelpfulMethods.isAlly(target, player)) {
                target.sendMessage(ChatColor.DARK_RED + "Ваш союзник использовал Ярость!");
                // Allies get the same resistance level as the activator. DURATION * 20 converts
                // seconds to ticks (200 ticks).
                target.addPotionEffect(new PotionEffect(
                        PotionEffectType.RESISTANCE,
                        DURATION * 20,
                        resistanceLevel - 1, // -1 потому что уровни начинаются с 0
                        false,
                        false
                ));
            }
        }

        // Эффекты для активатора
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.RESISTANCE,
                DURATION * 20,
                resistanceLevel - 1,
                false,
                false
        ));

        // Strength reuses the resistance level, so it scales with the same enemy count.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.STRENGTH,
                DURATION * 20,
                resistanceLevel - 1,
                false,
                false
        ));

        // Сообщение активатору
        player.sendMessage(ChatColor.DARK_RED + "Вы активировали Ярость! " +
                "Уровень сопротивления: " + resistanceLevel);
    }

    // Метод для расчета уровня сопротивления (1-3)
    private int calculateResistanceLevel(long enemyCount) {
        // Линейное увеличение от 1 до 3 при 0-5 врагах
        return (int) Math.min(MAX_RESISTANCE_LEVEL, Math.max(1,
                Math.ceil((double) enemyCount / PLAYERS_FOR_MAX_RESISTANCE * MAX_RESISTANCE_LEVEL)));
    }

}
