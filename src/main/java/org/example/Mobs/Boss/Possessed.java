/*
 * Spawns and runs a piglin-brute boss fight: the constructor spawns and tunes the entity, opens a
 * boss bar and starts a one-second behaviour loop. The loop picks a random ability, from one set
 * above half health and another below it. The isPerformingAbility, isReviving and isRebirth flags
 * are shared by the loop, the event handlers and the scheduled tasks, and they decide whether a
 * new ability may start and how incoming hits are handled. The hit handler shields the boss while
 * a mount lives, starts a one-time revival near 10% health and tallies player damage. The death
 * handler turns that tally into experience and drops loot.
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
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkeleton;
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
import org.example.Manager.HelpfulMethods;

public class Possessed implements Listener {
    Random random = new Random();
    private final LivingEntity boss;
    private final Main plugin;
    private final Location spawnLocation;

    private boolean isPerformingAbility = false;
    private PlayerLevelManager playerLevelManager;
    private final BossBar bossBar;
    /**
     * Running total of final damage per player UUID, added on each counted hit and read once on
     * death to award experience.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * UUIDs of living mounts; while any survive, hits on the boss are cancelled, and the list also
     * lowers how many totems may spawn.
     */
    private final List<UUID> minions = new ArrayList<>();
    private final List<UUID> turrets = new ArrayList<>();
    /**
     * Totems spawned by the ritual; each totem's own repeating task removes it from this list once
     * it is invalid or dead.
     */
    private final List<WitherSkeleton> activeTotems = new ArrayList<>();
    private static final int MAX_TOTEMS = 8;
    private static final int MAX_TURRETS = 4;
    /**
     * Set after the one revival has finished; it stops a second revival and makes the behaviour
     * loop skip abilities.
     */
    private boolean isRebirth = false;
    /**
     * True only during the revival animation, when every hit on the boss is zeroed.
     */
    private boolean isReviving = false;

    /**
     * The entity is spawned at once, and the boss bar goes only to players online at this moment,
     * not to players who join later.
     */
    public Possessed(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        this.boss = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.PIGLIN_BRUTE);
        this.boss.setCustomName("§4§lОдержимый");
        this.boss.setCustomNameVisible(true);
        // Health is set only when the max-health attribute exists; setHealth above the default
        // maximum would fail otherwise.
        if (this.boss.getAttribute(Attribute.MAX_HEALTH) != null) {
            this.boss.getAttribute(Attribute.MAX_HEALTH).setBaseValue(1024);
            this.boss.setHealth(1024);
        }
        this.boss.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(12);
        this.boss.getAttribute(Attribute.SCALE).setBaseValue(1.2);
        this.boss.getAttribute(Attribute.ARMOR).setBaseValue(4);
        this.boss.setGravity(true);
        this.boss.setAI(true);
        this.boss.setRemoveWhenFarAway(false);
        this.boss.setSilent(true);
        this.boss.setCanPickupItems(false);

        bossBar = Bukkit.createBossBar("§4Одержимый", BarColor.RED, BarStyle.SOLID);
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        startBehaviorLoop();
    }

    /**
     * Runs every 20 ticks. It stops itself and clears the bar once the boss is dead or invalid,
     * otherwise it updates the bar and, when idle, starts an ability with 40% chance. Example: 400
     * of 1024 health gives progress 0.39, which is below 0.5, so a phase-two ability is picked.
     */
    private void startBehaviorLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (boss.isDead() || !boss.isValid()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }
                double health = boss.getHealth();
                double maxHealth = boss.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
                bossBar.setProgress(health / maxHealth);
                if (!isPerformingAbility && random.nextDouble() <= 0.4)
                {
                    Main.getInstance().getServer().getLogger().info("Одержимый траит атаку");
                    // The log line above is written even when these checks end the run without
                    // casting, so it can appear during or after the revival.
                    if(isRebirth)return;
                    if(isReviving)return;
                    if(health / maxHealth<0.5)performRandomAbility_Phase2();
                    else performRandomAbility_Phase1();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
    /**
     * Marks the boss busy before dispatching; each of the three abilities clears the flag itself,
     * either at once or from a task it schedules.
     */
    private void performRandomAbility_Phase1(){
        isPerformingAbility=true;
        int roll = random.nextInt(3);
        switch (roll){
            case 0: MassAttack();
                break;
            case 1: BuffAttack();
                break;
            case 2: SummonMount();
                break;
        }
    }
    /**
     * Four equally likely outcomes, from 0 to 3, so the mount can return in phase two.
     */
    private void performRandomAbility_Phase2(){
        isPerformingAbility=true;
        int roll = random.nextInt(4);
        switch (roll){
            case 0: RageAttack();
                break;
            case 1: RitualAttack();
                break;
            case 2: ComboAttack();
                break;
            case 3: SummonMount();
                break;
        }
    }
    //----------------------------------------------------------------------------------------|EVENTS..|-----------------------------------------------------------------------------------------------------------------------
    @EventHandler
    public void onPossessedHit(EntityDamageByEntityEvent e)
    {
        // The checks run in this order: zeroed during revival, the revival trigger, the mount
        // shield, the mace reflect, and only then the tally.
        if(!e.getEntity().equals(boss))return;

        if(isReviving)
        {
            e.setDamage(0);
            return;
        }

        if(!isRebirth)
        {
            double maxHealth = boss.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
            // With 1024 max health the threshold is 102.4. A hit at 100 health for 150 damage is
            // cancelled, while a hit for 30 lands, leaving 70, and the revival then restores 1024.
            if(boss.getHealth()/maxHealth<0.1)
            {
                // The triggering hit still lands, but it may not kill the boss before it rises.
                if (e.getFinalDamage() >= boss.getHealth()) e.setCancelled(true);
                Revive();
                return;
            }
        }

        // The shield holds while hasAliveMinions reports a living mount; it also prunes dead
        // mounts.
        if(hasAliveMinions())
        {
           e.setCancelled(true);
           boss.getWorld().playSound(boss.getLocation(),Sound.ITEM_SHIELD_BLOCK,1f,0.6f);
           if(e.getDamager() instanceof Player p)
           {
               p.sendMessage(ChatColor.DARK_RED+"Вы не можете дотянутся до Одержимого!");
           }
           return;
        }

        if (e.getDamager() instanceof Player p)
        {
            // Final damage is read before cancelling, so a mace user takes back exactly what the
            // boss would have taken.
            double damage = e.getFinalDamage();
            if(p.getItemInHand().getType()== Material.MACE)
            {
                e.setCancelled(true);
                p.damage(damage);
                p.sendMessage(ChatColor.DARK_RED+"Одержимый отбивает ваш удар!");
                return;
            }
            // Only direct player hits are tallied; projectiles and other damagers add nothing
            // here.
            damageMap.put(p.getUniqueId(),damageMap.getOrDefault(p.getUniqueId(),0.0)+damage);
        }
    }
    @EventHandler
    public void onPossessedDeath(EntityDeathEvent e)
    {
        // The type check returns early for most deaths; after it, only the boss itself is handled.
        if(!(e.getEntity() instanceof PiglinBrute))return;
        if(e.getEntity().equals(boss))
        {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline())
                {
                    // Five experience per point of damage, rounded. Example: 120.4 damage gives
                    // round(602.0) = 602. Players who are offline at death get nothing.
                    int experience = (int) Math.round((damage * 5));
                    playerLevelManager.addExperience(player.getUniqueId(), experience);
                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) + " урона Одержимому и получили " + experience + " опыта.");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "boss_first_kill");
                }
            }
            // Clearing the tally and the flags leaves this instance with no stale state after the
            // kill.
            damageMap.clear();
            isReviving = false;
            isPerformingAbility = false;
            isRebirth=false;

            e.getDrops().clear();

            //drop loot
            Random random = new Random();
            int minAmountSouls = 5;
            int maxAmountSouls = 15;
            // nextInt(11) + 5 gives 5 to 15 souls inclusive.
            int amountSouls = random.nextInt(maxAmountSouls - minAmountSouls + 1) + minAmountSouls;
            ItemStack souls = Souls.createNatureSoul();
            souls.setAmount(amountSouls);
            e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), souls);
            // Each extra drop is rolled on its own: 25%, 25% and 10%, so several can drop together
            // or none at all.
            if (random.nextDouble() <= 0.25) {
                EntDefender entDefender = new EntDefender(plugin, new BeltItem(plugin));
                ItemStack defenderItem = entDefender.getItem();
                e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), defenderItem);
            }
            if (random.nextDouble() <= 0.25) {
                LeafsProtection leafsProtectionInstance = new LeafsProtection(plugin);
                ItemStack enchant = leafsProtectionInstance.createNatureBook(2);
                e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), enchant);
            }
            if (random.nextDouble() <= 0.1) {
                NatureBow natureBow = new NatureBow(Main.getInstance());
                ItemStack bow = natureBow.createNatureBow();
                e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), bow);
            }
        }
    }
    //----------------------------------------------------------------------------------------|ABILITIES..|-----------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------|PHASE1PHASE1PHASE1PHASE1PHASE1PHASE1|-----------------------------------------------------------------------------------------------------------------------
    public void MassAttack() {
        Location center = boss.getLocation();
        boss.getWorld().playSound(center, Sound.ENTITY_RAVAGER_ROAR, 2f, 0.7f);
        boss.getWorld().spawnParticle(Particle.BLOCK_CRUMBLE, center, 50, 1.0, 1.0, 1.0, 0.5, Material.REDSTONE_BLOCK.createBlockData());
        boss.getWorld().spawnParticle(Particle.SWEEP_ATTACK, center, 10, 1, 1, 1, 0);

        List<Player> nearbyEntities = getNearbyPlayers(5);
        for (Entity entity : nearbyEntities) {
            // The list holds only players, so the boss check here never matches; the LivingEntity
            // pattern only gives a typed target.
            if (entity instanceof LivingEntity target && !entity.equals(boss)) {
                target.setVelocity(new Vector(0, 2, 0));
                target.damage(30, boss);
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1, false, true));
                target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation(), 15, 0.5, 0.5, 0.5, 0);
                if(target instanceof Player p)
                {
                    p.sendMessage(ChatColor.DARK_RED+"Одержимый задевает вас кровавым вихрем.");
                }
                new BukkitRunnable() {
                    @Override public void run() {
                        // The check is skipped for targets that left or already landed, so
                        // grounded players are not slammed.
                        if (target.isValid() && !target.isOnGround()) {
                            target.setVelocity(new Vector(0, -1, 0));
                            target.setFallDistance(100f);
                        }
                    }
                }.runTaskLater(plugin, 20);
            }
        }
        // The busy flag is cleared at once; the delayed slams finish on their own.
        isPerformingAbility = false;
    }
    private void BuffAttack() {
        boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 2f, 0.7f);
        boss.getWorld().spawnParticle(Particle.BLOCK_CRUMBLE, boss.getLocation(), 50, 1.0, 1.0, 1.0, 0.5, Material.REDSTONE_BLOCK.createBlockData());
        boss.getWorld().spawnParticle(Particle.FLAME, boss.getLocation(), 50, 1.0, 1.0, 1.0, 0.5);
        // All three effects last 200 ticks (10 seconds): Regeneration II, Resistance III and
        // Strength II.
        boss.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 1));
        boss.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 2));
        boss.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 200, 1));
        for (Player p : getNearbyPlayers(20)) {
            p.sendMessage(ChatColor.DARK_RED + "Одержимый усиливает себя!");
        }
        isPerformingAbility = false;
    }
    private void SummonMount() {
        // At most one mount is kept at a time; if one lives, the ability ends at once with no
        // effect.
        if (hasAliveMinions()){
            isPerformingAbility = false;
            return;
        }
        Location loc = boss.getLocation();
        EntityType type = EntityType.HOGLIN;
        Hoglin minion = (Hoglin) loc.getWorld().spawnEntity(loc.clone(), type);
        minion.setAdult();
        minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(80);
        minion.setHealth(80);
        minion.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10);
        minion.getEquipment().clear();
        // The boss rides the hoglin, and the hoglin's UUID is tracked so it shields the boss in
        // onPossessedHit.
        minion.addPassenger(boss);
        minions.add(minion.getUniqueId());
        for (Player p : getNearbyPlayers(20)) {
            p.sendMessage(ChatColor.DARK_RED + "Одержимый седлает верного.. кабана!");
        }
        isPerformingAbility = false;
    }
    //----------------------------------------------------------------------------------------|PHASE2PHASE2PHASE2PHASE2PHASE2PHASE2|-----------------------------------------------------------------------------------------------------------------------
    private void RageAttack()
    {
        Location loc = boss.getLocation();
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(loc,8);
        loc.getWorld().playSound(loc, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 0.7f);
        boss.getWorld().spawnParticle(Particle.SWEEP_ATTACK, loc, 10, 1, 1, 1, 0);
        boss.getWorld().spawnParticle(Particle.CRIT, loc, 10, 1, 1, 1, 0);
        for(Player target : playersInRange)
        {
            target.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 1,false,false,false));
            target.sendMessage(ChatColor.DARK_RED+"Одержимый выглядит безумно!");
        }
        boss.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 2));
        isPerformingAbility = false;
    }
    /**
     * The boss stands still for ten one-second pulses. Each pulse hits players within 10 blocks
     * for 8 damage with Slowness II and heals the boss 20 per player hit. Afterwards AI returns,
     * totems spawn and the busy flag clears.
     */
    private void RitualAttack() {
        final Location center = boss.getLocation();
        final World world = center.getWorld();
        final double radius = 10.0;
        // The return comes before setAI(false), so AI is left on when there is no world.
        if (world == null) return;

        boss.setAI(false);
        BukkitRunnable ritualTask = new BukkitRunnable() {
            int tick = 0;
            @Override
            public void run() {
                // Pulses run for tick 0 to 9; the eleventh run, at tick 10, only does the cleanup.
                // The cleanup also runs early if the boss dies or becomes invalid.
                if (!boss.isValid() || boss.isDead() || tick >= 10) {
                    boss.setAI(true);
                    summonTotems();
                    isPerformingAbility = false;
                    cancel();
                    return;
                }

                int hitPlayers = 0;
                for (Player target : getNearbyPlayers(radius)) {
                    // getNearbyPlayers measures from the boss's current position; this second
                    // check also keeps targets within 10 blocks of the spot where the ritual
                    // began.
                    if (target.getLocation().distanceSquared(center) > radius * radius) continue;
                    target.damage(8.0, boss);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                    target.sendMessage(ChatColor.DARK_BLUE + "Одержимый задевает вас своей атакой!");
                    drawParticleLine(boss.getLocation(), target.getLocation(), boss.getWorld());
                    hitPlayers++;
                }
                if (hitPlayers > 0) {
                    // Example: three players hit heal 60. At 1000 of 1024 health, min(1060, 1024)
                    // leaves the boss at 1024. The cap uses getValue, so attribute modifiers
                    // count.
                    double healAmount = hitPlayers * 20.0;
                    double maxHealth = boss.getAttribute(Attribute.MAX_HEALTH).getValue();
                    double newHealth = Math.min(boss.getHealth() + healAmount, maxHealth);
                    boss.setHealth(newHealth);

                    boss.getWorld().spawnParticle(Particle.HEART, boss.getLocation().add(0, 2, 0), hitPlayers * 3, 0.5, 0.5, 0.5, 0);
                }
                tick++;
            }
        };
        ritualTask.runTaskTimer(plugin, 0L, 20L);
    }
    private void ComboAttack()
    {
        // The target list is taken once, within 30 blocks. Later runs of the task use this list
        // even if those players have since moved away or left.
        List<Player> players = getNearbyPlayers(30);
        if (players.isEmpty()) {
            isPerformingAbility = false;
            return;
        }
        // Dropping the tracked UUIDs means a surviving mount no longer shields the boss and no
        // longer counts against the totem limit.
        minions.clear();
        new BukkitRunnable() {
            int index = 0;
            @Override
            public void run() {
                // The task teleports the boss to one player per second, attacks and applies
                // 6-second Wither, Slowness and Weakness II, and stops after the last player.
                if (index >= players.size()) {
                    cancel();
                    return;
                }

                Player p = players.get(index++);
                boss.teleport(p.getLocation());
                boss.attack(p);
                p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 120, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 120, 1));
            }
        }.runTaskTimer(plugin, 0L, 20L);

        for (Player player : getNearbyPlayers(30)) {
            player.sendMessage(ChatColor.DARK_RED + "Одержимый атакует всех сразу!");
        }
        // The flag clears as soon as the task is scheduled, so the loop may start another ability
        // while the teleports continue.
        isPerformingAbility = false;
    }


    //----------------------------------------------------------------------------------------|REBIRTH|-----------------------------------------------------------------------------------------------------------------------
    private void Revive() {
        // Both flags are raised first, so the loop starts nothing and hits are zeroed while the
        // animation runs.
        isPerformingAbility = true;
        isReviving = true;
        Location center = boss.getLocation().add(0, 1, 0);
        World world = center.getWorld();

        for (Player p : getNearbyPlayers(10)) {
            Vector knockback = p.getLocation().toVector().subtract(boss.getLocation().toVector());
            // normalize would fail on a zero vector, so a player at the boss's exact spot keeps a
            // zero vector and, with Y set to 0.5, is pushed only upward. Otherwise the push is 1.5
            // blocks per tick horizontally, away from the boss.
            if (knockback.lengthSquared() > 0) knockback.normalize().multiply(1.5); // same position: straight up
            knockback.setY(0.5);
            p.setVelocity(knockback);
        }
        // The boss stays frozen and invulnerable until the task's end branch turns both back.
        boss.setAI(false);
        boss.setInvulnerable(true);
        new BukkitRunnable() {
            double radius = 10;
            int ticks = 0;
            @Override
            public void run() {
                // The task runs every tick, and ticks passes 200 on the run where it equals 201,
                // so the revival takes about 10 seconds. It then restores full health and sets
                // isRebirth, so it happens only once.
                if (ticks > 200 || boss.isDead()) {
                    // Финальный фейерверк
                    world.spawnParticle(Particle.FLAME, center, 4);
                    world.spawnParticle(Particle.LARGE_SMOKE, center, 6);
                    world.playSound(center, Sound.ENTITY_WITHER_DEATH, 2f, 1.1f);
                    boss.setAI(true);
                    boss.setInvulnerable(false);
                    boss.setHealth(1024);
                    isReviving=false;
                    isPerformingAbility = false;
                    isRebirth=true;
                    cancel();
                    return;
                }
                // The radius shrinks by 0.12 per tick, from 10 to 0 after about 83 ticks.
                radius-=0.12;
                int particles = 60;
                for (int i = 0; i < particles; i++) {
                    double theta = Math.random() * 2 * Math.PI;
                    // Taking acos(2u - 1) for the polar angle spreads the points evenly over the
                    // sphere instead of bunching them at the poles.
                    double phi = Math.acos(2 * Math.random() - 1);
                    double x = radius * Math.sin(phi) * Math.cos(theta);
                    double y = radius * Math.sin(phi) * Math.sin(theta);
                    double z = radius * Math.cos(phi);

                    Location particleLoc = center.clone().add(x, y, z);
                    // Each particle is aimed at the centre at speed 0.35. With a count of 0,
                    // Bukkit uses the three offset values as the particle's direction.
                    Vector motion = center.toVector()
                            .subtract(particleLoc.toVector())
                            .normalize()
                            .multiply(0.35);
                    world.spawnParticle(
                            Particle.DUST,
                            particleLoc,
                            0,
                            motion.getX(),
                            motion.getY(),
                            motion.getZ(),
                            new Particle.DustOptions(Color.fromRGB(105,16,16), 1.6f)
                    );
                }
                world.spawnParticle(Particle.FLAME, center, 4, 0.4, 0.6, 0.4, 0);
                // The pitch climbs by 0.01 per tick, from 1.4 at the start to 2.4 by tick 100, so
                // the charge sound rises as the revival builds.
                world.playSound(center, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.4f, 1.4f + ticks * 0.01f);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }


    //----------------------------------------------------------------------------------------|FINAL ATTACKS|-----------------------------------------------------------------------------------------------------------------------
    private void UPRageAttack() {
        Location loc = boss.getLocation();
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(loc, 10);
        loc.getWorld().playSound(loc, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 0.7f);
        boss.getWorld().spawnParticle(Particle.SWEEP_ATTACK, loc, 10, 1, 1, 1, 0);
        boss.getWorld().spawnParticle(Particle.CRIT, loc, 10, 1, 1, 1, 0);

        for (Player target : playersInRange) {
            target.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 2, false, false, false));
            target.sendMessage(ChatColor.DARK_RED + "Одержимый выглядит безумно!");
        }
        boss.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 2));
        isPerformingAbility = false;
    }
    private void summonTotems()
    {
        Location loc = boss.getLocation();
        // The count is capped at four, and lower when mounts are tracked. Example: no mounts gives
        // min(4, 8) = 4, and six mounts give min(4, 2) = 2.
        int maxToSpawn = Math.min(MAX_TURRETS,MAX_TOTEMS-minions.size());

        for (int i = 0; i < maxToSpawn; i++) {
            // Location.add changes loc in place, so each offset is added to the previous totem's
            // spot rather than to the boss's position.
            WitherSkeleton totem = (WitherSkeleton) loc.getWorld().spawnEntity(loc.add(randomOffset()), EntityType.WITHER_SKELETON);
            totem.setAI(false);
            totem.setSilent(true);
            totem.setInvulnerable(false);
            totem.setCustomName(ChatColor.DARK_PURPLE + "Тотем Альянса Смерти");
            totem.setCustomNameVisible(true);
            totem.setPersistent(false);

            totem.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100.0);
            totem.setHealth(100.0);

            totem.getEquipment().clear();
            totem.getEquipment().setItemInMainHand(null);
            totem.getEquipment().setItemInOffHand(null);

            totem.setRemoveWhenFarAway(false);
            totem.setCanPickupItems(false);

            activeTotems.add(totem);

            // Each totem gets its own task that runs every second. The 40-tick effects overlap
            // that period, so players within 10 blocks of a live totem stay affected. Once the
            // totem is gone, the task stops and the totem is dropped from activeTotems.
            Bukkit.getScheduler().runTaskTimer(Main.getPlugin(Main.class), task -> {
                // The repeating task stops itself once its totem is gone, so a killed totem leaves
                // no running task behind.
                if (!totem.isValid() || totem.isDead()) {
                    activeTotems.remove(totem);
                    task.cancel();
                    return;
                }

                // Every player in the totem's world within 10 blocks gets 40-tick effects each
                // second. Ambient is on and particles are off, so the effects show no swirls.
                totem.getWorld().getPlayers().stream()
                        .filter(p -> p.getLocation().distance(totem.getLocation()) <= 10)
                        .forEach(p -> {
                            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0, true, false));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, true, false));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0, true, false));
                        });
            }, 0L, 20L);
        }
    }

    //----------------------------------------------------------------------------------------|UTILITY|-----------------------------------------------------------------------------------------------------------------------
    private boolean hasAliveMinions() {
        // Removes UUIDs whose entity cannot be found, is not living or is dead; an unresolved UUID
        // gives null, which fails the instanceof check.
        minions.removeIf(uuid -> {
            Entity e = Bukkit.getEntity(uuid);
            return !(e instanceof LivingEntity le) || le.isDead();
        });
        return !minions.isEmpty();
    }
    private Vector randomOffset() {
        // X and Z each fall in [-2, 6) and Y stays 0. Example: a roll of 0.5 gives 0.5 × 8 − 2 =
        // 2.
        return new Vector(random.nextDouble() * 8 - 2, 0, random.nextDouble() * 8 - 2);
    }
    private void drawParticleLine(Location from, Location to, World world) {
        Vector direction = to.toVector().subtract(from.toVector());
        double length = direction.length();
        direction.normalize();

        double step = 0.3;
        // Points are placed every 0.3 blocks from the start. Example: a 3-block line gets points
        // at 0, 0.3 … 2.7, ten in all. At zero length the loop does not run.
        for (double i = 0; i < length; i += step) {
            Location point = from.clone().add(direction.clone().multiply(i));
            world.spawnParticle(Particle.MYCELIUM, point, 1, 0, 0, 0, 0);
            world.spawnParticle(Particle.TRIAL_OMEN, point, 1, 0, 0, 0, 0);
        }
    }
    private List<Player> getNearbyPlayers(double radius) {
        // Only players in the boss's world are checked. Comparing squared distances avoids a
        // square root and gives the same result.
        return boss.getWorld().getPlayers().stream()
                .filter(p -> p.getLocation().distanceSquared(boss.getLocation()) <= radius * radius)
                .collect(Collectors.toList());
    }
    /**
     * Returns null when nobody is in range, otherwise picks one player uniformly.
     */
    private Player getRandomTarget(double radius) {
        List<Player> targets = getNearbyPlayers(radius);
        if (targets.isEmpty()) return null;
        return targets.get(random.nextInt(targets.size()));
    }
    /**
     * Skips dead or offline players. The strict comparison keeps the first of two equal-health
     * players, and the method returns null when nobody qualifies.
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



}
