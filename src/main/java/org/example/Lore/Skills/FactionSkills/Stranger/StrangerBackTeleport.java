/*
 * Marks the caster's current position and returns them to it after a ten-second countdown, then
 * gives a short Speed boost. activate checks a twenty-minute cooldown, calls activateRecall and
 * records the use. activateRecall snapshots the location and schedules a repeating one-second task
 * that counts down and finally calls teleportBack. The static activeRecalls map holds the running
 * task for each player and drops it when the task finishes or the player goes offline; the static
 * cooldowns map is shared by all instances.
 */
package org.example.Lore.Skills.FactionSkills.Stranger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class StrangerBackTeleport implements Skill {

    private final Main plugin;


    private static final int COOLDOWN_SECONDS = 20 * 60; // 20 минут
    /**
     * A UUID present here means a countdown is running, and it blocks another recall for that
     * player until it is removed.
     */
    private static final Map<UUID, BukkitRunnable> activeRecalls = new HashMap<>();
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public StrangerBackTeleport(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "back_teleport";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.YELLOW + "Обратный телепорт";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.ENDER_PEARL);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Позволяет вам вернуться назад в пространстве.",
                    ChatColor.GRAY + "Кулдаун: 20 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long now = System.currentTimeMillis();
        long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Milliseconds are converted to whole seconds, truncated, and compared with 1200 seconds.
        long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Навык обратного телепорта на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        activateRecall(player, 10);
        // Recorded even when activateRecall returns early because a recall is already pending for
        // this player.
        cooldowns.put(player.getUniqueId(), now);
    }

    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }

    /**
     * delaySeconds is the number of one-second countdown steps before teleporting; activate passes
     * 10.
     */
    public void activateRecall(Player player, int delaySeconds) {
        UUID playerId = player.getUniqueId();

        // Если игрок уже в процессе возврата, ничего не делаем
        if (activeRecalls.containsKey(playerId)) {
            // Without this guard a second task would overwrite the map entry while the first kept
            // running untracked.
            return;
        }

        // Сохраняем текущую позицию
        Location savedLocation = player.getLocation().clone();

        // Звуковой эффект при установке точки
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);

        // Создаем задачу таймера
        BukkitRunnable recallTask = new BukkitRunnable() {
            // Each scheduled task has its own counter, starting from delaySeconds.
            private int timeLeft = delaySeconds;

            @Override
            public void run() {
                // Removing the entry here lets the player recall again later; otherwise the map
                // would keep blocking them.
                if (!player.isOnline()) {
                    cancel();
                    activeRecalls.remove(playerId);
                    return;
                }

                if (timeLeft > 0) {
                    // Отправляем отсчет на 10, 5 и последних 3 секундах
                    if (timeLeft <= 3 || timeLeft == 5 || timeLeft == 10) {
                        player.sendMessage("§eВозврат через: §f" + timeLeft + " §eсек.");
                        if (timeLeft <= 3) {
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1.0f);
                        }
                    }
                    // Decremented after the message, so with 10 the eleventh run (timeLeft 0)
                    // teleports, about ten seconds after the first run.
                    timeLeft--;
                } else {
                    // Телепортируем игрока обратно
                    teleportBack(player, savedLocation);
                    cancel();
                    activeRecalls.remove(playerId);
                }
            }
        };

        // Запускаем таймер вызова
        recallTask.runTaskTimer(plugin, 0L, 20L);
        activeRecalls.put(playerId, recallTask);
    }

    private void teleportBack(Player player, Location savedLocation) {
        UUID playerId = player.getUniqueId();

        // Отменяем активный телепорт если есть
        if (activeRecalls.containsKey(playerId)) {
            activeRecalls.get(playerId).cancel();
            activeRecalls.remove(playerId);
        }

        // Эффекты в текущей позиции перед телепортацией
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.LARGE_SMOKE, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);

        // Телепортируем игрока
        player.teleport(savedLocation);

        // Эффекты в новой позиции
        player.getWorld().playSound(savedLocation, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.8f);
        player.getWorld().spawnParticle(Particle.SPLASH, savedLocation.add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);

        // Ускорение после возврата
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 2));

        // Сообщение игроку
        player.sendMessage(ChatColor.GREEN + "Вы вернулись на запомненное место!");

        // Удаляем из активных телепортаций
        if (activeRecalls.containsKey(playerId)) {
            activeRecalls.get(playerId).cancel();
            activeRecalls.remove(playerId);
        }
    }
}
