/*
 * Tags players in combat: pvpPlayers holds each tag's end time and pvpDurations the length the
 * boss bar counts down from, both limited by a 30-second cap. onEnemyDamage starts a tag on both
 * players when neither is tagged and otherwise extends the ones already tagged; every start or
 * extension rebuilds that player's boss bar, driven by a task repeating every 2 ticks. Tags expire
 * lazily when isInPvpMode reads them, and a cleanup task sweeps expired entries each second. On
 * quit, onPvpExit (LOW) zeroes sanity for a still-tagged player before onPlayerQuit (NORMAL)
 * clears the tag.
 */
package org.example.Lore.Clan;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class pvpListener implements Listener {

    Main main;

    // Для хранения игроков в PvP режиме
    private final Map<UUID, Long> pvpPlayers = new ConcurrentHashMap<>();
    // Для хранения продолжительности PvP режима каждого игрока
    private final Map<UUID, Long> pvpDurations = new ConcurrentHashMap<>();
    // КЭШИРОВАННЫЙ BossBar для каждого игрока
    private final Map<UUID, BossBar> bossBars = new ConcurrentHashMap<>();
    // Задачи обновления BossBar
    private final Map<UUID, Integer> bossBarTasks = new ConcurrentHashMap<>();

    // Время в милисекундах для PvP режима
    private final long PVP_DURATION = 30000;
    /**
     * Added on each further hit while tagged.
     */
    private final long PVP_ADD_DURATION = 10000;
    /**
     * Upper limit for both the stored duration and the time left after an extension.
     */
    private final long MAX_PVP_DURATION = 30000;

    public pvpListener(Main main) {
        this.main = main;
        startCleanupTask();
    }

    /**
     * MONITOR with ignoreCancelled means only damage that survived every other handler tags
     * anyone.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onEnemyDamage(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits count; for a projectile the damager is the projectile
        // entity, so those hits are ignored.
        if (!(event.getDamager() instanceof Player damager) || !(event.getEntity() instanceof Player victim)) {
            return;
        }

        // Проверка на одинаковые кланы
        if (main.getClanPrefab().arePlayersInSameClan(damager.getUniqueId(), victim.getUniqueId())) {
            return;
        }

        Levels levels = Levels.getInstance();
        Levels.Faction damagerFaction = levels.getFaction(damager);
        Levels.Faction victimFaction = levels.getFaction(victim);

        // Если фракции одинаковые — запрет
        if(damagerFaction == victimFaction){
            return;
        }


        // When exactly one player is tagged, the else branch extends only that one and the
        // untagged player stays untagged.
        if (!isPlayersInPvp(damager, victim)) {
            damager.sendActionBar(ChatColor.RED + "Вы вошли в пвп режим!");
            victim.sendActionBar(ChatColor.RED + "Вы вошли в пвп режим!");

            // Ставлю 30 секунд точно
            setPvPMode(damager, PVP_DURATION);
            setPvPMode(victim, PVP_DURATION);
            showPvpBar(damager);
            showPvpBar(victim);
        } else {
            if (isInPvpMode(damager)) {
                extendPvPMode(damager, PVP_ADD_DURATION);
                updatePvpBar(damager);
            }
            if (isInPvpMode(victim)) {
                extendPvPMode(victim, PVP_ADD_DURATION);
                updatePvpBar(victim);
            }
        }


    }

    // Runs before onPlayerQuit below, which clears the tag this one reads.
    @EventHandler(priority = EventPriority.LOW)
    private void onPvpExit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // isInPvpMode may expire the tag here, so a tag that just ran out costs no sanity.
        if(isInPvpMode(player)) {
            main.getSanitySystem().setSanity(player, 0);
        }
    }


    public void setPvPMode(Player player, long durationMillis) {
        // Only the end time is capped; the stored duration is not. For example, 40000 ends in 30 s
        // but stores 40000, so the bar would start at 0.75.
        long endTime = System.currentTimeMillis() + Math.min(durationMillis, MAX_PVP_DURATION);
        pvpPlayers.put(player.getUniqueId(), endTime);
        pvpDurations.put(player.getUniqueId(), durationMillis);
    }

    public void extendPvPMode(Player player, long additionalMillis) {
        UUID uuid = player.getUniqueId();

        if (!isInPvpMode(player)) {
            // An untagged player gets a fresh 10-second tag whose duration is also 10000.
            setPvPMode(player, additionalMillis);
            return;
        }

        long currentEndTime = pvpPlayers.get(uuid);
        long currentDuration = pvpDurations.getOrDefault(uuid, PVP_DURATION);
        long newEndTime = currentEndTime + additionalMillis;
        long newDuration = currentDuration + additionalMillis;

        // Example: a tag with duration 30000 plus 10000 gives 40000, over the cap, so the duration
        // stays 30000 and the end becomes now plus 30 s. From a 10000 tag it becomes 20000, and
        // the old end moves 10 s later.
        if (newDuration > MAX_PVP_DURATION) {
            newDuration = MAX_PVP_DURATION;
            // Корректируем время окончания, чтобы не превышать максимум
            newEndTime = System.currentTimeMillis() + MAX_PVP_DURATION;
        }

        pvpPlayers.put(uuid, newEndTime);
        pvpDurations.put(uuid, newDuration);
    }

    private boolean isPlayersInPvp(Player damager, Player victim) {
        return isInPvpMode(damager) || isInPvpMode(victim);
    }

    public boolean isInPvpMode(Player player) {
        Long endTime = pvpPlayers.get(player.getUniqueId());
        if (endTime == null) return false;

        // Expiring on read also hides the bar and sends the exit message.
        if (System.currentTimeMillis() > endTime) {
            removeFromPvPMode(player);
            return false;
        }
        return true;
    }

    public long getRemainingPvPTime(Player player) {
        Long endTime = pvpPlayers.get(player.getUniqueId());
        if (endTime == null) return 0;

        // Never expires anything; an expired tag just reads as 0.
        long remaining = endTime - System.currentTimeMillis();
        return Math.max(0, remaining);
    }

    public long getTotalPvPDuration(Player player) {
        // Without an entry, 30000 is returned, so the bar never divides by a missing value.
        return pvpDurations.getOrDefault(player.getUniqueId(), PVP_DURATION);
    }

    // БЫСТРЫЙ BossBar С АНИМАЦИЕЙ
    public void showPvpBar(Player player) {
        // Удаляем старый bossbar если есть
        hidePvpBar(player);

        long remainingMillis = getRemainingPvPTime(player);
        long totalDuration = getTotalPvPDuration(player);

        if(remainingMillis <= 0 || totalDuration <= 0) {
            return;
        }

        // Integer division truncates, so 29 900 ms shows as 29.
        long remainingSeconds = remainingMillis / 1000;
        String title = ChatColor.RED + "PvP: " + ChatColor.YELLOW + remainingSeconds + ChatColor.RED + "сек";

        // Создаем bossbar с правильными настройками
        BossBar pvpBar = Bukkit.createBossBar(title, BarColor.RED, BarStyle.SOLID);

        // Начальный прогресс относительно общего времени PvP
        double initialProgress = (double) remainingMillis / totalDuration;
        pvpBar.setProgress(Math.max(0, Math.min(1.0, initialProgress)));
        pvpBar.addPlayer(player);


        bossBars.put(player.getUniqueId(), pvpBar);

        // ПРОСТОЙ ТАЙМЕР БЕЗ ПРИЗРАЧНОГО ТЕКСТА
        int taskId = new BukkitRunnable() {
            private long lastShownSec = -1;
            @Override
            public void run() {
                long currentRemaining = getRemainingPvPTime(player);
                long currentTotal = getTotalPvPDuration(player);


                // Going offline or running out of time removes the bar and stops this task.
                if (currentRemaining <= 0 || !player.isOnline() || currentTotal <= 0) {
                    hidePvpBar(player);
                    this.cancel();
                    return;
                }

                // ПЛАВНОЕ ОБНОВЛЕНИЕ
                double progress = (double) currentRemaining / currentTotal;
                pvpBar.setProgress(Math.max(0, Math.min(1.0, progress)));

                // Обновляем текст только каждую секунду, чтобы не создавать новые строки
                if (currentRemaining / 1000 != lastShownSec) { // Обновляем только каждую секунду
                    // The title only changes when the shown number of seconds changes.
                    long remainingSec = currentRemaining / 1000;
                    lastShownSec = remainingSec;
                    pvpBar.setTitle(ChatColor.RED + "PvP: " + ChatColor.YELLOW + remainingSec + ChatColor.RED + "сек");
                }

            }
        }.runTaskTimer(main, 0, 2).getTaskId(); // Обновление каждые 0.1 секунды

        bossBarTasks.put(player.getUniqueId(), taskId);
    }

    public void updatePvpBar(Player player) {
        // Просто пересоздаем BossBar с новыми данными
        showPvpBar(player);
    }


    public void hidePvpBar(Player player) {
        UUID uuid = player.getUniqueId();

        // Убираем задачу обновления
        Integer taskId = bossBarTasks.remove(uuid);
        // The updater is cancelled first so it cannot touch the bar after it has been detached.
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }

        // Убираем BossBar
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
        }
    }

    public void removeFromPvPMode(Player player) {
        UUID uuid = player.getUniqueId();
        pvpPlayers.remove(uuid);
        pvpDurations.remove(uuid);
        hidePvpBar(player);

        // On quit the player may already be offline, so the message is skipped there.
        if (player.isOnline()) {
            player.sendActionBar(ChatColor.GREEN + "Вы вышли из PvP режима!");
        }
    }

    private void startCleanupTask() {
        // Runs every 20 ticks after a 20-tick delay, removing from the live concurrent map while
        // iterating.
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                pvpPlayers.entrySet().removeIf(entry -> {
                    if (currentTime > entry.getValue()) {
                        Player player = main.getServer().getPlayer(entry.getKey());
                        if (player != null) {
                            // Online players go through the normal removal, which also hides the
                            // bar and sends the message.
                            removeFromPvPMode(player);
                        } else {
                            // Очищаем если игрок оффлайн
                            pvpDurations.remove(entry.getKey());
                            bossBarTasks.remove(entry.getKey());
                            BossBar bar = bossBars.remove(entry.getKey());
                            if (bar != null) bar.removeAll();
                        }
                        // true makes removeIf drop the end-time entry.
                        return true;
                    }
                    return false;
                });
            }
        }.runTaskTimer(main, 20, 20);
    }

    /**
     * Default NORMAL priority runs after the LOW onPvpExit, so the sanity check still sees the
     * tag.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        removeFromPvPMode(event.getPlayer());
    }

    public Map<UUID, Long> getPvpPlayers() {
        // The live map, not a copy.
        return pvpPlayers;
    }

    public boolean arePlayersInPvp(Player p1, Player p2) {
        // true only when both players hold an unexpired tag.
        return isInPvpMode(p1) && isInPvpMode(p2);
    }

}
