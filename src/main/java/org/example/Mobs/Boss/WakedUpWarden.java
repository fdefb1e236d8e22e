/*
 * Spawns and drives a custom warden boss with 1000 health, a boss bar and a once-per-second
 * behavior loop, and listens for damage and death events to guard the boss and pay out rewards.
 * The loop picks a random ability from one of two sets, using the stronger set once health falls
 * below half. The shared isPerformingAbility flag stops a second ability from starting until the
 * current one clears it. Damage dealt directly by players is summed per UUID in damageMap and
 * turned into experience and loot rolls when the boss dies. Summoned minion wardens are tracked by
 * UUID in minions, and while any of them live in the second phase the boss regenerates and blocks
 * every hit.
 */
package org.example.Mobs.Boss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Warden;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.LeafsProtection;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.EntDefender;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.NatureBow;
import org.example.Items.Material.Souls;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

/**
 * One instance owns one spawned boss, and the listener methods compare event entities against that
 * boss, so events for any other entity fall through.
 */
public class WakedUpWarden implements Listener {
    /**
     * Shared by the loop's 40% roll, ability selection, minion offsets and random targeting.
     */
    Random random = new Random();

    private final LivingEntity boss;
    private final Main plugin;
    private final Location spawnLocation;
    /**
     * Set true when an ability is chosen and cleared by that ability, and while it is true the
     * loop skips its roll. Most abilities clear it before returning, but the beam clears it only
     * when its pulses end, so it blocks new abilities for its whole run.
     */
    private boolean isPerformingAbility = false;
    private PlayerLevelManager playerLevelManager;
    private final BossBar bossBar;
    /**
     * Running total of final damage per player UUID from direct player hits; read and cleared when
     * the boss dies.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * UUIDs of summoned minions; entries for dead or unfound entities are only removed when
     * hasAliveMinions runs.
     */
    private final List<UUID> minions = new ArrayList<>();
    /**
     * Cap on tracked minions; with two listed, the summon abilities spawn nothing.
     */
    private static final int MAX_MINIONS = 2;

    /**
     * Constructing the object spawns the warden at once, so creating an instance is what puts the
     * boss in the world. The loop starts last, after the bar exists, because the loop's first run
     * updates the bar.
     */
    public WakedUpWarden(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        this.boss = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.WARDEN);

        boss.setCustomName("§1§lПробуждённый");
        boss.setCustomNameVisible(true);
        // Health is set only after the maximum is raised, since Bukkit rejects setHealth above the
        // current maximum.
        if (boss.getAttribute(Attribute.MAX_HEALTH) != null) {
            boss.getAttribute(Attribute.MAX_HEALTH).setBaseValue(1000);
            boss.setHealth(1000);
        }
        boss.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(20);
        boss.getAttribute(Attribute.SCALE).setBaseValue(1.2);
        boss.getAttribute(Attribute.ARMOR).setBaseValue(2);

        boss.setGravity(true);
        boss.setAI(true);
        boss.setRemoveWhenFarAway(false);
        boss.setSilent(true);
        boss.setCanPickupItems(false);

        bossBar = Bukkit.createBossBar("§1Пробуждённый", BarColor.BLUE, BarStyle.SOLID);
        // Only players online at spawn time are added to the bar, and the loop never adds anyone
        // later.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        startBehaviorLoop();
    }

    /**
     * Runs every 20 ticks starting immediately, so the health effects and the ability roll happen
     * once per second.
     */
    private void startBehaviorLoop() {
        new BukkitRunnable() {
            public void run() {
                // Stops the loop and hides the bar once the boss has died or is no longer valid;
                // nothing else cancels this task.
                if (boss.isDead() || !boss.isValid()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }

                double health = boss.getHealth();
                // Uses the base value, so the ratio is measured against the configured 1000: at
                // 430 health the progress is 0.43 and phase two is active.
                double maxHealth = boss.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
                bossBar.setProgress(health / maxHealth);

                if (health / maxHealth < 0.5) {
                    if (!boss.hasPotionEffect(PotionEffectType.SPEED)) {
                        boss.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0, true, false, false));
                    }

                    if (hasAliveMinions()) {
                        boss.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 2, true, false, false));
                    }
                } else {
                    // At or above half health both effects are stripped, so healing back to 500
                    // ends the phase-two buffs at the next run.
                    boss.removePotionEffect(PotionEffectType.SPEED);
                    boss.removePotionEffect(PotionEffectType.REGENERATION);
                }

                // A 40% roll per idle second, so on average an ability starts about 2.5 seconds
                // after the previous one clears the flag.
                if (!isPerformingAbility && random.nextDouble() <= 0.40) {
                    Main.getInstance().getServer().getLogger().info("Пробуждённый траит атаку");
                    // The phase is judged from the same health sample read above, so the buffs and
                    // the ability set always agree within a run.
                    if(health / maxHealth < 0.5) {
                        performRandomAbility_Phase2();
                    } else performRandomAbility_Phase1();
                }

            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Each of the five phase-one abilities is equally likely; the beam is shared with phase two.
     */
    private void performRandomAbility_Phase1() {
        isPerformingAbility = true;
        int roll = random.nextInt(5);
        switch (roll) {
            case 0 -> MassAttack();
            case 1 -> ComboAttack();
            case 2 -> SummonWardens();
            case 3 -> DebuffPlayers();
            case 4 -> wardenBeamAttack();
        }
    }

    /**
     * The first four are stronger variants of the phase-one abilities, and the fifth is the same
     * beam.
     */
    private void performRandomAbility_Phase2() {
        isPerformingAbility = true;
        int roll = random.nextInt(5);
        switch (roll) {
            case 0 -> UPMassAttack();
            case 1 -> UPComboAttack();
            case 2 -> UPSummonWardens();
            case 3 -> UPDebuffPlayers();
            case 4 -> wardenBeamAttack();
        }
    }

    /**
     * Receives every entity damage event but returns at once unless the victim is this boss.
     */
    @EventHandler
    public void onWardenHit(EntityDamageByEntityEvent event) {
        if (!event.getEntity().equals(boss)) return;

        double maxHealth = boss.getAttribute(Attribute.MAX_HEALTH).getBaseValue();

        // While the boss is below half health with a living minion, every hit is cancelled
        // whatever the damager, so players must kill the minions first.
        if (boss.getHealth() / maxHealth < 0.5 && hasAliveMinions()) {
            event.setCancelled(true);

            boss.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, boss.getLocation().add(0, 1, 0), 20, 0.5, 0.8, 0.5, 0.1);
            boss.getWorld().playSound(boss.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1.0f, 0.6f);

            if (event.getDamager() instanceof Player player) {
                player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый блокирует ваши удары! Что-то его защищает");
            }
            return;
        }
        // Only a Player as the direct damager counts; hits through projectiles or other entities
        // are neither reflected nor recorded.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is read before the mace check, so the same value is either reflected or
            // credited.
            double damage = event.getFinalDamage();

            // A mace in the main hand turns the hit back on the attacker: the player takes the
            // computed final damage, the boss takes none, and nothing is credited.
            if(player.getItemInHand().getType() == Material.MACE){
                player.damage(damage);
                event.setCancelled(true);
                player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый отбивает ваш удар!");
                return;
            }

            // Accumulates per UUID, so a first hit of 12.5 followed by one of 7.5 leaves 20.0.
            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }

    @EventHandler
    public void onWardenDeath(EntityDeathEvent event) {
        // Filters to wardens first; minion deaths pass this check but fail the equality check
        // below and are ignored.
        if (!(event.getEntity() instanceof Warden)) return;

        if (event.getEntity().equals(boss)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();

            // Rewards only contributors who are online at the moment of death. The map is cleared
            // afterwards, so the totals of offline players are discarded.
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    // Experience is five per point of damage, rounded, so 123.4 damage gives 617.
                    int experience = (int) Math.round(damage * 5);
                    playerLevelManager.addExperience(player.getUniqueId(), experience);

                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) + " урона Пробуждённому и получили " + experience + " опыта.");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "boss_first_kill");
                }
            }

            damageMap.clear();

            // Vanilla warden drops are removed before the custom loot is added.
            event.getDrops().clear();

            Random random = new Random();

            int minAmountSouls = 5;
            int maxAmountSouls = 15;
            // nextInt(11) + 5 yields between 5 and 15 souls inclusive.
            int amountSouls = random.nextInt(maxAmountSouls - minAmountSouls + 1) + minAmountSouls;

            ItemStack souls = Souls.createNatureSoul();
            souls.setAmount(amountSouls);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), souls);

            // Each bonus drop rolls on its own: 25% for the EntDefender item, 25% for the
            // LeafsProtection book and 10% for the bow. All three drop together about 0.6% of the
            // time.
            if(random.nextDouble() <= 0.25) {
                EntDefender defender = new EntDefender(plugin, new BeltItem(plugin));
                ItemStack defenderItem = defender.getItem();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), defenderItem);
            }

            if(random.nextDouble() <= 0.25){
                LeafsProtection leafsProtectionInstance = new LeafsProtection(plugin);
                ItemStack enchant = leafsProtectionInstance.createNatureBook(2);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), enchant);
            }

            if(random.nextDouble() <= 0.10) {
                NatureBow natureBow = new NatureBow(Main.getInstance());
                ItemStack bow = natureBow.createNatureBow();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), bow);
            }
        }
    }

    /**
     * Deals 16 damage, credited to the boss, to each player within 10 blocks and draws a matching
     * particle ring. The attack is instantaneous, so the flag is cleared at the end of the same
     * call.
     */
    public void MassAttack() {
        Location center = boss.getLocation();
        World world = center.getWorld();
        double radius = 10;

        if (world == null) return;

        for (Player player : getNearbyPlayers(10)) {
            if (player.getLocation().distanceSquared(center) > radius * radius) continue;

            player.damage(16, boss);
            player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый задевает вас своей атакой!");
        }

        // 120 points spaced 3 degrees apart trace a ring of radius 10 just above the boss's feet;
        // i = 30 sits at 90 degrees, directly along +Z.
        int points = 120;
        double y = center.getY() + 0.1;

        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            Location particleLoc = new Location(world, x, y, z);
            world.spawnParticle(Particle.SOUL, particleLoc, 2, 0, 0, 0, 0);
        }

        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);

        isPerformingAbility = false;
    }

    /**
     * Targets the player with the lowest health within 20 blocks. The flag is cleared before the
     * hits begin, so another ability can start while the slashes are still landing.
     */
    private void ComboAttack() {
        Player player = getWeakestTarget(20);
        if (player == null) {
            isPerformingAbility = false;
            return;
        }

        // Nine seconds of Slowness III and Darkness, applied up front, cover the whole sequence,
        // which ends at tick 180.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 9, 2));
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20 * 9, 2));
        player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый выбрал вас своей целью!");
        isPerformingAbility = false;
        // Runs at ticks 0, 60 and 120, each time drawing a slash from the target's own eyes and
        // applying a one-tick Instant Damage I; the fourth run, at tick 180, only cancels.
        new BukkitRunnable() {
            int attack = 0;

            @Override
            public void run() {
                if (attack < 3) {
                    spawnSlash(player, Color.BLUE);
                    player.getLocation().getWorld().spawnParticle(Particle.ENCHANTED_HIT, player.getLocation(), 10);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 0, false, false));
                    attack++;
                } else cancel();
            }
        }.runTaskTimer(plugin, 0L, 60L);
    }

    private void SummonWardens() {
        // Called for its side effect of dropping dead or unfound minions, so the size check below
        // counts only living ones.
        hasAliveMinions();
        if (minions.size() >= MAX_MINIONS) {
            isPerformingAbility = false;
            return;
        }

        Location loc = boss.getLocation();
        // Since the size is at most one here, this equals MAX_MINIONS minus the size: with none
        // alive it spawns two, with one alive it spawns one.
        int maxToSpawn = Math.min(MAX_MINIONS, MAX_MINIONS - minions.size());

        for (int i = 0; i < maxToSpawn; i++) {
            // Each minion lands within 2 blocks of the boss on X and Z, at the boss's height, with
            // 80 health, 10 attack and 0.6 scale.
            Warden minion = (Warden) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), EntityType.WARDEN);
            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(80);
            minion.setHealth(80);
            minion.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10);
            minion.getAttribute(Attribute.SCALE).setBaseValue(0.6);
            minion.getEquipment().clear();
            minions.add(minion.getUniqueId());
        }

        for (Player p : getNearbyPlayers(20)) {
            p.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый призывает союзников!");
        }

        isPerformingAbility = false;
    }

    private void DebuffPlayers() {
        for (Player p : getNearbyPlayers(20)) {
            // A carved pumpkin helmet exempts a player; every other player within 20 blocks is
            // affected.
            if (p.getEquipment().getHelmet() != null &&
                    p.getEquipment().getHelmet().getType() == Material.CARVED_PUMPKIN) continue;

            // Ten seconds each of Weakness II, Slowness II, Darkness II and Wither I.
            p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20*10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20*10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 20*10, 0));
            p.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый заставляет вас потерять самообладание!");
        }
        isPerformingAbility = false;
    }

    /**
     * Picks a random player within 20 blocks, freezes the boss, charges for 40 ticks and then
     * fires a tracking beam. Unlike the other abilities, it leaves the flag set until the beam
     * task ends.
     */
    public void wardenBeamAttack() {
        World world = boss.getWorld();
        Player target = getRandomTarget(20.0);

        if (target == null || !target.isOnline()) {
            isPerformingAbility = false;
            return;
        }

        for (Player p : getNearbyPlayers(20)) {
            p.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый готовит лучевую атаку!");
        }

        // Зафиксировать варден
        boss.setAI(false);
        // AI off, heavy Slowness and zeroed velocity hold the boss in place. The 10-second
        // slowness outlasts the 6 seconds of charge and beam, and it is removed when the beam
        // ends.
        boss.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 10, 10, false, false));
        boss.setVelocity(new Vector(0, 0, 0));
        Location eye = boss.getEyeLocation();

        Particle.DustOptions chargeDust = new Particle.DustOptions(Color.TEAL, 2.0F);
        Particle.DustOptions beamDust = new Particle.DustOptions(Color.AQUA, 1.8F);

        // Runs every 2 ticks and adds 2 per run, so ticks counts elapsed game ticks and reaches 40
        // after 20 runs.
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // The beam also fires when the boss dies or the target goes offline early; the
                // beam task's first run then takes its exit and restores the AI and the flag.
                if (ticks >= 20 * 2 || boss.isDead() || !target.isOnline()) {
                    cancel();
                    fireBeam();
                    return;
                }

                // Частицы при зарядке
                Location eye = boss.getEyeLocation();
                world.spawnParticle(Particle.DUST, eye, 8, 0.3, 0.3, 0.3, chargeDust);
                // The pitch climbs with charge time, from 0.6 on the first run to 1.55 on the
                // last, at ticks 38.
                world.playSound(eye, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.8f, 0.6f + (ticks / 40f));
                ticks += 2;
            }

            private void fireBeam() {
                new BukkitRunnable() {
                    int life = 0;

                    @Override
                    public void run() {
                        // The beam lasts up to 80 ticks (40 pulses) and ends early if the target
                        // logs off. Only this exit gives the AI back, removes the freezing
                        // slowness and lets a new ability start.
                        if (life >= 20 * 4 || boss.isDead() || !target.isOnline()) {
                            boss.setAI(true);
                            boss.removePotionEffect(PotionEffectType.SLOWNESS);
                            isPerformingAbility = false;
                            cancel();
                            return;
                        }

                        if (!target.isOnline()) return;

                        Location from = boss.getEyeLocation();
                        // The direction is recomputed every pulse from the boss's eyes to the
                        // target's eyes, so the beam follows the target as it moves.
                        Vector dir = target.getEyeLocation().toVector().subtract(from.toVector()).normalize();

                        double maxDistance = 30;
                        double step = 0.5;

                        // 60 samples at half-block spacing cover 30 blocks, and the beam is drawn
                        // along that full length however close the target stands.
                        for (double d = 0; d < maxDistance; d += step) {
                            Location point = from.clone().add(dir.clone().multiply(d));
                            world.spawnParticle(Particle.DUST, point, 1, 0, 0, 0, beamDust);
                            world.spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);

                            // Урон при попадании
                            for (Entity e : world.getNearbyEntities(point, 0.6, 0.6, 0.6)) {
                                if (e instanceof Player p && !p.equals(boss)) {
                                    p.damage(6, boss);
                                    p.setNoDamageTicks(5);
                                } else if (e instanceof LivingEntity le && !le.equals(boss)) {
                                    le.damage(6, boss);
                                    le.setNoDamageTicks(5);
                                }
                            }
                        }

                        world.playSound(from, Sound.ENTITY_WARDEN_SONIC_BOOM, 2.0f, 0.9f);
                        // Adding 2 per 2-tick run keeps life in game ticks, matching the task
                        // period.
                        life += 2;
                    }
                }.runTaskTimer(plugin, 0L, 2L);
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Phase-two version: double damage (32), ten seconds of Darkness II, and a second ring of glow
     * particles 2 blocks above the soul ring.
     */
    public void UPMassAttack() {
        Location center = boss.getLocation();
        World world = center.getWorld();
        double radius = 10;

        if (world == null) return;

        for (Player player : getNearbyPlayers(10)) {
            if (player.getLocation().distanceSquared(center) > radius * radius) continue;

            player.damage(32, boss);
            player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20*10, 1));
            player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый задевает вас своей атакой!");
        }

        int points = 120;
        double y = center.getY() + 0.1;

        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            Location particleLoc = new Location(world, x, y, z);
            world.spawnParticle(Particle.SOUL, particleLoc, 2, 0, 0, 0, 0);
            Location SecondParticleLoc = new Location(world, x, y + 2.0, z);
            world.spawnParticle(Particle.GLOW, SecondParticleLoc, 2, 0, 0, 0, 0);
        }

        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);

        isPerformingAbility = false;
    }

    /**
     * Uses the same targeting as ComboAttack, with Slowness IV and five slashes 40 ticks apart at
     * ticks 0 to 160. The flag is cleared before the task starts and again when it cancels at tick
     * 200.
     */
    private void UPComboAttack() {
        Player player = getWeakestTarget(20);
        if (player == null) {
            isPerformingAbility = false;
            return;
        }

        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 9, 3));
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20 * 9, 2));
        player.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый выбрал вас своей целью!");
        isPerformingAbility = false;
        new BukkitRunnable() {
            int attack = 0;

            @Override
            public void run() {
                if (attack < 5) {
                    spawnSlash(player, Color.BLUE);
                    player.getLocation().getWorld().spawnParticle(Particle.ENCHANTED_HIT, player.getLocation(), 10);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 0, false, false));
                    attack++;
                } else {
                    isPerformingAbility = false;
                    cancel();
                }

            }
        }.runTaskTimer(plugin, 0L, 40L);
    }

    /**
     * Phase-two summon: minions get 100 health and 10 attack at normal scale. This ability is only
     * chosen below half health, so the behavior loop's hasAliveMinions call earlier in the same
     * run has already pruned the list that this size check reads.
     */
    private void UPSummonWardens() {
        if (minions.size() >= MAX_MINIONS) {
            isPerformingAbility = false;
            return;
        }

        Location loc = boss.getLocation();
        int maxToSpawn = Math.min(MAX_MINIONS, MAX_MINIONS - minions.size());

        for (int i = 0; i < maxToSpawn; i++) {
            Warden minion = (Warden) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), EntityType.WARDEN);
            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100);
            minion.setHealth(100);
            minion.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10);
            minion.getEquipment().clear();
            minions.add(minion.getUniqueId());
        }

        for (Player p : getNearbyPlayers(20)) {
            p.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый призывает союзников!");
        }

        isPerformingAbility = false;
    }

    /**
     * Applies the same debuffs as DebuffPlayers, then teleports the boss behind the weakest player
     * within 20 blocks and strikes that player once.
     */
    private void UPDebuffPlayers() {
        for (Player p : getNearbyPlayers(20)) {
            if (p.getEquipment().getHelmet() != null &&
                    p.getEquipment().getHelmet().getType() == Material.CARVED_PUMPKIN) continue;

            p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20*10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20*10, 1));
            p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 20*10, 0));
            p.sendMessage(ChatColor.DARK_BLUE + "Пробуждённый заставляет вас потерять самообладание!");
        }

        Player target = getWeakestTarget(20);
        if (target == null) {
            isPerformingAbility = false;
            return;
        }
        // Steps back one block along the target's look vector, pitch included: a player at (10,
        // 64, 0) looking level toward +X puts the boss at (9, 64, 0), while a player looking
        // downward puts it above and behind.
        Location tp = target.getLocation().clone().subtract(target.getLocation().getDirection().normalize().multiply(1));
        boss.teleport(tp);
        boss.attack(target);
        tp.getWorld().spawnParticle(Particle.SCULK_CHARGE, tp, 12, 0, 0, 0, 0, 0f);
        target.sendMessage(ChatColor.DARK_BLUE + "Вы стали целью пробуждённого!");

        isPerformingAbility = false;
    }

    /**
     * Removes each UUID whose entity Bukkit cannot find, is not living or is dead, then reports
     * whether any remain. Minions in unloaded chunks are not found, so they stop counting.
     */
    private boolean hasAliveMinions() {
        minions.removeIf(uuid -> {
            Entity e = Bukkit.getEntity(uuid);
            return !(e instanceof LivingEntity le) || le.isDead();
        });
        return !minions.isEmpty();
    }

    /**
     * X and Z each fall in [-2, 2), and Y stays 0, so minions spawn at the boss's height.
     */
    private Vector randomOffset() {
        return new Vector(random.nextDouble() * 4 - 2, 0, random.nextDouble() * 4 - 2);
    }

    private void drawParticleLine(Location from, Location to, World world) {
        Vector direction = to.toVector().subtract(from.toVector());
        double length = direction.length();
        direction.normalize();

        for (double i = 0; i < length; i += 0.3) {
            Location point = from.clone().add(direction.clone().multiply(i));
            world.spawnParticle(Particle.MYCELIUM, point, 1, 0, 0, 0, 0);
            world.spawnParticle(Particle.TRIAL_OMEN, point, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Uses full 3D distance from the boss, compared squared to avoid a square root; only players
     * in the boss's world are considered.
     */
    private List<Player> getNearbyPlayers(double radius) {
        return boss.getWorld().getPlayers().stream()
                .filter(p -> p.getLocation().distanceSquared(boss.getLocation()) <= radius * radius)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when nobody is in range; otherwise every player in range is equally likely.
     */
    private Player getRandomTarget(double radius) {
        List<Player> targets = getNearbyPlayers(radius);

        if (targets.isEmpty()) return null;
        return targets.get(random.nextInt(targets.size()));
    }

    /**
     * Compares current health, not maximum health. On a tie, the player met first in the world's
     * list wins, and null means no living online player is in range.
     */
    private Player getWeakestTarget(double radius) {
        Player weakest = null;
        double lowestHealth = Double.MAX_VALUE;

        for (Player player : getNearbyPlayers(radius)) {
            if (!player.isDead() && player.isOnline()) {
                double hp = player.getHealth();
                if (hp < lowestHealth) {
                    lowestHealth = hp;
                    weakest = player;
                }
            }
        }
        return weakest;
    }

    public LivingEntity getEntity() {
        return boss;
    }

    /**
     * Draws two parallel particle arcs from the given player's eyes along that player's look
     * direction. The combo attacks pass their target, so the arcs start at the victim.
     */
    public static void spawnSlash(Player attacker, Color color) {
        Location origin = attacker.getEyeLocation();
        World world = origin.getWorld();
        if (world == null) return;

        Vector direction = origin.getDirection().normalize();
        // right is perpendicular to both the look direction and world up, and up completes a frame
        // perpendicular to both, so the arc bends relative to where the player looks.
        Vector right = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
        Vector up = right.clone().crossProduct(direction).normalize();

        double length = 6.0;
        double height = 2.5;
        int points = 40;

        Particle.DustOptions dust = new Particle.DustOptions(color, 1.5f);

        // Основная дуга
        for (int i = 0; i < points; i++) {
            // Dividing by points - 1 makes t run from 0 to exactly 1, so the last particle lands
            // at the full 6-block length.
            double t = (double) i / (points - 1);
            double forward = t * length;
            // A parabola that is zero at both ends and peaks at height in the middle: t = 0 gives
            // 0, t = 0.25 gives 1.875 and t = 0.5 gives 2.5.
            double arc = -4 * height * Math.pow(t - 0.5, 2) + height;

            Vector offset = direction.clone().multiply(forward)
                    .add(up.clone().multiply(arc));

            Location particleLoc = origin.clone().add(offset);
            world.spawnParticle(Particle.DUST, particleLoc, 1, dust);
        }

        // Лёгкая второстепенная дуга
        for (int i = 0; i < points; i++) {
            double t = (double) i / (points - 1);
            double forward = t * length;
            double arc = -4 * height * Math.pow(t - 0.5, 2) + height;

            // The same curve, shifted 0.3 blocks to the right of the main arc.
            Vector offset = direction.clone().multiply(forward)
                    .add(up.clone().multiply(arc))
                    .add(right.clone().multiply(0.3));

            world.spawnParticle(Particle.DUST, origin.clone().add(offset), 1, dust);
        }

        // Звук
        world.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.2f);
    }
}
