/*
 * Gives a player ten seconds of immunity that reflects damage from living attackers, then ten
 * seconds of follow-up buffs during which kills grant saturation. activate enforces a 30-minute
 * cooldown and calls activateUltimate. activateUltimate applies potion effects, flags the player
 * in isUltimateActive, and schedules tick tasks that drive two successive boss bars and move the
 * player into hasPostUltimateBuff. The event handlers read those maps: onDamage acts only while
 * the immunity flag exists, and onKill only while the buff flag exists. All state maps are static
 * and shared across instances, and the constructor registers the handlers with Bukkit.
 */
package org.example.Lore.Skills.FactionSkills.Stranger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class UltiHide implements Skill, Listener {

    private static final int COOLDOWN_SECONDS = 1800; // 30 минут кулдаун
    private static final int BASE_DUR = 200; // Основная длительность трансформации
    /**
     * Last activation per player in epoch milliseconds, unlike COOLDOWN_SECONDS, which is in
     * seconds; activate converts the difference.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final Map<UUID, Boolean> isUltimateActive = new HashMap<>(); // Скрытый эффект трансформации
    private static final Map<UUID, Boolean> hasPostUltimateBuff = new HashMap<>(); // Баффы после трансформации
    /**
     * Holds the bar currently tracked per player. The buff bar is stored under the same key as the
     * immunity bar and replaces it.
     */
    private static final Map<UUID, BossBar> activeBossBars = new HashMap<>();

    private final Main plugin;

    public UltiHide(Main plugin) {
        this.plugin = plugin;
        // Регистрация событий Bukkit
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return "ulti_hide";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.YELLOW + "Разделение";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.NETHERITE_HELMET);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Делает вас неуязвимым на 10 секунд.",
                    ChatColor.GRAY + "Атакующие получают отражённый урон.",
                    ChatColor.GRAY + "После окончания — исцеление, скорость и защита.",
                    ChatColor.GRAY + "Убийства дают насыщение в течение 10 сек.",
                    ChatColor.GRAY + "Кулдаун: 30 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        // With no stored entry, lastUsed is 0, so the elapsed time is huge and the first use
        // passes. For example, 1,790,000 ms elapsed gives 1790 s, which leaves 10 s, shown as "0м
        // 10с".
        long now = System.currentTimeMillis();
        long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Навык на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        activateUltimate(player);
        player.sendMessage(ChatColor.AQUA + "Активировано " + getDisplayName() + "! Вы неуязвимы на 10 секунд.");
        // The cooldown is recorded only after the ultimate has been started.
        cooldowns.put(player.getUniqueId(), now);
    }

    /**
     * Splits seconds into whole minutes and a remainder; for example, 125 becomes "2м 5с".
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }

    private void activateUltimate(Player player) {


        BossBar bossBar = plugin.getServer().createBossBar(
                ChatColor.GOLD + "Неуязвимость",
                BarColor.BLUE,
                BarStyle.SOLID
        );
        bossBar.setProgress(1.0);
        bossBar.addPlayer(player);

        activeBossBars.put(player.getUniqueId(), bossBar);

        // Устанавливаем эффект неуязвимости
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 255, false, false, false));
        // Устанавливаем замедление
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 200, 255, false, false, false));
        // Устанавливаем слабость
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 200, 5, false, false, false));

        // Помечаем игрока как находящегося в режиме неуязвимости
        isUltimateActive.put(player.getUniqueId(), true);

        // Runs every game tick from 200 down to 0, so the bar drains linearly over 200 ticks (10
        // seconds at 20 ticks per second). At 0 it removes the player, drops the map entry and
        // cancels itself.
        new BukkitRunnable() {
            double timeLeft = 200.0;
            final double maxTime = 200.0;

            @Override
            public void run() {
                timeLeft -= 1.0;
                bossBar.setProgress(timeLeft / maxTime);

                if (timeLeft <= 0.0) {
                    bossBar.removePlayer(player);
                    activeBossBars.remove(player.getUniqueId());
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Запускаем таймер на 200 тиков (10 секунд)
        new BukkitRunnable() {
            // Runs once, BASE_DUR (200) ticks after activation, which matches the length of the
            // immunity effects. It hands the player over from the immunity phase to the buff
            // phase.
            @Override
            public void run() {
                // Убираем режим неуязвимости
                isUltimateActive.remove(player.getUniqueId());

                // Устанавливаем новые баффы
                hasPostUltimateBuff.put(player.getUniqueId(), true);
                // Мгновенное исцеление
                player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getValue());
                // Скорость II на 10 секунд
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1, false, false, true));
                // Сопротивление I на 10 секунд
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 0, false, false, true));

                // Создаем босс-бар для баффа после трансформации
                BossBar postBuffBar = plugin.getServer().createBossBar(
                        ChatColor.GREEN + "Бафф после ультимейта",
                        BarColor.GREEN,
                        BarStyle.SOLID
                );
                postBuffBar.setProgress(1.0);
                postBuffBar.addPlayer(player);

                // Overwrites the immunity bar's entry, so the map points at the bar created last.
                activeBossBars.put(player.getUniqueId(), postBuffBar);

                // Запускаем таймер для обновления прогресс-бара после трансформации
                new BukkitRunnable() {
                    // Counts down like the immunity bar. Reaching 0 also clears
                    // hasPostUltimateBuff, which ends the kill reward in onKill.
                    double timeLeft = 200.0;

                    @Override
                    public void run() {
                        timeLeft -= 1.0;
                        postBuffBar.setProgress(timeLeft / 200.0);

                        if (timeLeft <= 0.0) {
                            postBuffBar.removePlayer(player);
                            activeBossBars.remove(player.getUniqueId());
                            hasPostUltimateBuff.remove(player.getUniqueId());
                            this.cancel();
                        }
                    }
                }.runTaskTimer(plugin, 0L, 1L);
            }
        }.runTaskLater(plugin, BASE_DUR);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only player victims are handled, and only while their immunity flag exists.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        // Проверка, активен ли эффект неуязвимости
        if (!isUltimateActive.containsKey(player.getUniqueId())) return;

        // Zeroes the damage instead of cancelling the event.
        event.setDamage(0); // Отменяем полученный урон
        // Reflection needs a living damager, so non-living sources such as projectiles are only
        // nullified. Attackers that are themselves immune are skipped. Otherwise two immune
        // players would bounce the hit back and forth, since attacker.damage with the player as
        // source raises a new damage-by-entity event.
        if (event.getDamager() instanceof LivingEntity
                && !isUltimateActive.containsKey(event.getDamager().getUniqueId())) {
            LivingEntity attacker = (LivingEntity) event.getDamager();
            // Reflects the BASE part of the original damage, taken before modifiers such as armor,
            // and credits the immune player as the source.
            double reflectedDamage = event.getOriginalDamage(EntityDamageEvent.DamageModifier.BASE);
            attacker.damage(reflectedDamage, player); // Наносим отражённый урон атакующему
        }
    }


    @EventHandler
    public void onKill(EntityDeathEvent event) {
        // getKiller is set only when a player dealt the kill, so mob and environmental kills are
        // ignored.
        Player killer = event.getEntity().getKiller();
        if (killer == null || !hasPostUltimateBuff.containsKey(killer.getUniqueId())) return;
        // 20 ticks gives one second of Saturation at amplifier 1 (level II) per kill.
        killer.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 20, 1, false, false, true));
        killer.sendMessage(ChatColor.GOLD + "Вы получили насыщение за убийство!");
    }
}
