/*
 * Spawns one enlarged silverfish mini-boss at a given location as soon as the object is built,
 * then runs its behaviour until it dies. A once-per-second timer, started from the constructor,
 * updates a boss bar for players who were online at spawn time. The same timer fires a one-time
 * reinforcement wave at low health and randomly picks one of three abilities. The two event
 * handlers share damageMap: player hits add up their final damage, and when the boss dies each
 * online contributor gets experience in proportion to it before the custom loot drops. The
 * handlers react only once this object is registered as a listener.
 */
package org.example.Mobs.MiniBoss;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.RatDefender;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;
import org.example.Manager.HelpfulMethods;
import org.example.Mobs.WorldMobs.OverWorld.Rat;

public class RatKing implements Listener {
    private final Main plugin;
    private final Random random = new Random();
    /**
     * The silverfish spawned by this instance; the handlers and the timer all compare against or
     * read this reference, so each RatKing tracks only its own boss.
     */
    private LivingEntity boss;
    private BossBar bossBar;
    /**
     * Guards performRandomAbility against starting twice; every ability clears it before
     * returning, so on the main thread it stays set only for the length of one call.
     */
    private boolean isPerformingAbility = false;
    private final Location spawnLocation;
    /**
     * Makes the eight-rat wave fire once, when health first drops to 30% of maximum or below.
     */
    boolean hasTriggeredLowHealthSummon = false;
    /**
     * Maps player UUID to accumulated final damage dealt to the boss; only hits whose damager is
     * the player entity itself are recorded, so projectile hits, whose damager is the projectile,
     * are not counted.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>(); // Урон от игроков
    private PlayerLevelManager playerLevelManager;

    public RatKing(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        // The spawn happens in the constructor, so every new RatKing immediately puts a boss into
        // the world.
        this.boss = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.SILVERFISH);
        boss.setCustomName(ChatColor.GOLD + "Крысиный король");
        boss.setCustomNameVisible(true);
        boss.setRemoveWhenFarAway(false);
        // Maximum health is set before current health, so the boss starts full at 300 and bar
        // progress is measured against this maximum.
        boss.setMaxHealth(300);
        boss.setHealth(300);
        boss.setPersistent(true);
        boss.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(8);
        // SCALE 3.0 draws the silverfish at three times normal size.
        boss.getAttribute(Attribute.SCALE).setBaseValue(3.0);
        // Настройка боссбара
        this.bossBar = Bukkit.createBossBar("§6Крысиный король", BarColor.YELLOW, BarStyle.SOLID, new BarFlag[0]);
        bossBar.setProgress(1.0);
        // Only players online at this moment are added, so players who join later do not see the
        // bar.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
        // The timer starts last because its first run happens on tick 0 and reads both boss and
        // bossBar.
        startAI();
    }
    @EventHandler
    public void onRatKingHit(EntityDamageByEntityEvent event) {
        // The handler receives every damage event on the server, so events for any other entity
        // are dropped here.
        if (!event.getEntity().equals(boss)) return;
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is the amount after armour and effects, counted in full even when the
            // killing blow overshoots the remaining health.
            double damage = event.getFinalDamage();
            damageMap.put(player.getUniqueId(),
                    damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }
    @EventHandler
    public void onRatKingDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Silverfish)) return;
        // The Silverfish check is only a cheap filter; this equality test limits the payout to
        // this instance's boss.
        if (event.getEntity().equals(boss)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);
                // Offline contributors are skipped and receive nothing; for example 37.4 damage
                // gives Math.round(74.8) = 75 experience.
                if (player != null && player.isOnline()) {
                    // Расчет опыта (1 урон = 2 опыта)
                    int experience = (int) Math.round(damage * 2);
                    // Начисление опыта
                    playerLevelManager.addExperience(player.getUniqueId(), experience);
                    // Сообщение игроку
                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " +
                            String.format("%.1f", damage) + " урона Королю крыс и получили " +
                            experience + " опыта.");
                    // The advancement goes to every online contributor, not only the player who
                    // landed the killing blow.
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "mini_boss_first_kill");
                    hasTriggeredLowHealthSummon = false;
                }
            }
            damageMap.clear();
            // Vanilla silverfish drops are removed so only the custom loot below falls.
            event.getDrops().clear();
            Random random = new Random();
            int minAmount = 1;
            int maxAmount = 3;
            // nextInt(3) + 1 yields 1 to 3 mystic books, which always drop.
            int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
            ItemStack tome = Books.createMysticBook();
            tome.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            // Each bonus drop rolls independently: 30% for the accessory, 60% for golden apples
            // and 70% for leather, so any combination, including none, can drop.
            if (random.nextDouble() <= 0.3) {
            RatDefender ratDefender = new RatDefender(Main.getInstance(),new BeltItem(Main.getInstance()));
            ItemStack acs = ratDefender.getItem();
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), acs);
        }
            if (random.nextDouble() <= 0.6) {
                int minAmount_gapple = 2;
                int maxAmount_gapple = 8;
                // nextInt(7) + 2 gives between 2 and 8 golden apples.
                int amount_gapple = random.nextInt(maxAmount_gapple - minAmount_gapple + 1) + minAmount_gapple;
                ItemStack goldenApples = new ItemStack(Material.GOLDEN_APPLE);
                goldenApples.setAmount(amount_gapple);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), goldenApples);
            }
            if (random.nextDouble() <= 0.7) {
                int minAmount_leather = 3;
                int maxAmount_leather = 9;
                // nextInt(7) + 3 gives between 3 and 9 leather.
                int amount_leather = random.nextInt(maxAmount_leather - minAmount_leather + 1) + minAmount_leather;
                ItemStack leather = new ItemStack(Material.LEATHER);
                leather.setAmount(amount_leather);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), leather);
            }
        }
    }

    /**
     * Runs on the main thread every 20 ticks (one second), starting at once; removing the bar and
     * cancelling when the boss is gone keeps the task from running forever.
     */
    private void startAI() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (boss == null || boss.isDead()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }
                // With 300 maximum health the threshold is 90; this check comes before the ability
                // roll, so the wave lands first in that second.
                if (!hasTriggeredLowHealthSummon && boss.getHealth() <= boss.getMaxHealth() * 0.3) {
                    summonRats_Many(); // Призываем усиленную стаю (8 крыс)
                    hasTriggeredLowHealthSummon = true;
                }
                // Progress is current over maximum health, e.g. 150 / 300 = 0.5.
                bossBar.setProgress(boss.getHealth() / boss.getMaxHealth());
                // About a 30% chance each second to use an ability.
                if (!isPerformingAbility && random.nextDouble() < 0.3) {
                    performRandomAbility();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void performRandomAbility() {
        isPerformingAbility = true;
        // Each of the three abilities has a 1 in 3 chance.
        int roll = random.nextInt(3);
        switch (roll) {
            case 0: summonRats(); break;
            case 1: toxic_bite(); break;
            case 2: buffRatsInArea(); break;
        }
    }

    private void summonRats() {
        Location loc = boss.getLocation();
        for (int i = 0; i < 2; i++) {
            Rat.spawnRatLoc(loc);
        }
        isPerformingAbility = false;
    }

    private void toxic_bite() {
        Location loc = boss.getLocation();
        for (Player p : HelpfulMethods.getPlayersInRadiusByLocation(loc,10)) {
            if (random.nextDouble() <= 0.4)
            {
                p.damage(3);
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 12000, 0));
                p.sendMessage(ChatColor.RED + "Крыса вас укусила! Вы отравились!");
            }
            else
            {
                p.damage(6);
                p.sendMessage(ChatColor.RED + "Крыса вас укусила!");
            }
        }
        isPerformingAbility = false;
    }
    /**
     * Works like summonRats but spawns eight rats; it is called only from the low-health check.
     */
    private void summonRats_Many() {
        Location loc = boss.getLocation();
        for (int i = 0; i < 8; i++) {
            Rat.spawnRatLoc(loc);
        }
        isPerformingAbility = false;
    }

    private void buffRatsInArea() {
        if (boss == null || boss.isDead()) return;
        Location bossLocation = boss.getLocation();
        int radius = 20;
        // getNearbyEntities takes half-extents, so this searches a 40-block cube around the boss,
        // and every silverfish in it is treated as a rat.
        for (Entity entity : bossLocation.getWorld().getNearbyEntities(bossLocation, radius, radius, radius)) {
            if (entity instanceof Silverfish) { // Только для крыс
                LivingEntity rat = (LivingEntity) entity;
                if (rat.equals(boss)) continue; // Не баффаем себя

                // Накладываем эффекты усиления
                rat.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 600, 0, true, true));
                rat.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1, true, true));
                rat.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 300, 0, true, true));

                // Эффекты для наглядности
                rat.getWorld().spawnParticle(Particle.HAPPY_VILLAGER,
                        rat.getLocation().add(0, 1, 0),
                        10, 0.5, 0.5, 0.5, 0.1);
                rat.getWorld().playSound(rat.getLocation(), Sound.ENTITY_FOX_SNIFF, 1.0f, 1.5f);
            }
        }
        // Сообщение всем игрокам в радиусе
        for (Player player : HelpfulMethods.getPlayersInRadiusByLocation(bossLocation, radius)) {
            player.sendMessage(ChatColor.GOLD + "Король крыс усилил своих подданных!");
        }
        isPerformingAbility = false;
    }
}
