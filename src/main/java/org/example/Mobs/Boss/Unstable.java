/*
 * Spawns an Enderman boss with random health and damage, shows it on a boss bar and drives it with
 * a repeating once-a-second task. Each tick updates the bar and may cast one ability. Which
 * abilities can be cast switches when the boss falls to half health. Abilities find their players
 * by distance from the boss's current location through getNearbyPlayers. The two event handlers
 * add up each player's damage in damageMap and, when the boss dies, turn it into experience and
 * then drop loot. Bukkit calls those handlers only if the instance is registered as a listener.
 */
package org.example.Mobs.Boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Endermite;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.Blueprints.UnstableBlueprint;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class Unstable implements Listener {

    private final Main plugin;
    private PlayerLevelManager playerLevelManager;
    private final Random random = new Random();
    private final List<Player> targets = new ArrayList<>();
    private final Location spawnLocation;
    private BossBar bossBar;
    /**
     * Field initializers run before the constructor body, so this value (450 to 999) is already
     * set when the spawn callback reads it.
     */
    private final int health = 450 + random.nextInt(550);
    /**
     * Rolls attack damage from 6 to 15; clones later get half of it.
     */
    private final int baseDamage = 6 + random.nextInt(10);
    private LivingEntity boss;
    /**
     * Total final damage per player UUID. It is read and then cleared when the boss dies, so each
     * kill pays out only once.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();

    public Unstable(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        // The spawn callback configures the Enderman before it enters the world, so players never
        // see it with default stats.
        this.boss = spawnLocation.getWorld().spawn(spawnLocation, Enderman.class, enderman -> {
            enderman.setCustomName(ChatColor.LIGHT_PURPLE + "Глитч");
            enderman.setCustomNameVisible(true);
            enderman.setRemoveWhenFarAway(false);
            // The max-health attribute must be raised before setHealth, because Bukkit rejects a
            // health value above the current maximum.
            enderman.getAttribute(Attribute.MAX_HEALTH).setBaseValue(health);
            enderman.setHealth(health);
            enderman.setPersistent(true);

            enderman.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(baseDamage);
            // Integer.MAX_VALUE makes the effect last for the entity's lifetime; the two false
            // flags hide ambient particles and icons.
            enderman.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 1, false, false));
        });

        bossBar = Bukkit.createBossBar(ChatColor.DARK_PURPLE + "§lГлитч", BarColor.PURPLE, BarStyle.SOLID, new BarFlag[0]);
        // Only players online at this moment see the bar; anyone who joins later is not added.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
        bossBar.setProgress(1.0);

        startAI();
    }

    /**
     * Runs every 20 ticks (one second), starting at once. Once the boss is gone it detaches every
     * viewer from the bar and stops itself, so no task outlives the fight.
     */
    private void startAI() {
        new BukkitRunnable() {
            public void run() {
                if (boss == null || boss.isDead()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }

                // Health divided by max health stays between 0 and 1, which is the range the bar
                // accepts; for example 300 of 600 gives 0.5.
                bossBar.setProgress(boss.getHealth() / boss.getMaxHealth());
                // At or below half health the speed effect lasts 20 ticks and is reapplied every
                // second, so it stays on continuously in this phase.
                if (boss.getHealth() <= boss.getMaxHealth() * 0.5) {
                    boss.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20, 0, true, false));
                }
                // Each one-second tick has a 30% chance to cast at any health, so casts are random
                // rather than on a fixed cooldown.
                if (random.nextDouble() < 0.3) performRandomAbility();
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void performRandomAbility() {
        if (boss == null || boss.isDead()) return;

        // A roll from 0 to 5. Above half health only rolls 0 to 4 have a case, so each of those
        // five abilities has a 1 in 6 chance and a roll of 5 casts nothing.
        int roll = random.nextInt(6);

        // The phase is judged from health at the moment of the cast, not when the timer tick
        // started.
        if (boss.getHealth() <= boss.getMaxHealth() * 0.5) {
            switch (roll) {
                case 0 -> rushAttackUpgrade();
                case 1 -> liftAttackUpgrade();
                case 2 -> massStrikeAttackUpgrade();

                case 3 -> phaseCloneAttack();
                case 4 -> timeLoopAttack();
                case 5 -> quantumExplosion();
            }
        } else {
            switch (roll) {
                case 0 -> swapAttack();
                case 1 -> rushAttack();
                case 2 -> liftAttack();
                case 3 -> massStrikeAttack();
                case 4 -> summonMinions();
            }
        }

    }

    /**
     * Needs at least two players within 30 blocks. Shuffling and taking the first two gives a
     * random pair.
     */
    private void swapAttack() {
        List<Player> nearby = getNearbyPlayers(30);
        if (nearby.size() < 2) return;

        Collections.shuffle(nearby);
        Player a = nearby.get(0);
        Player b = nearby.get(1);
        // Both positions are read before either teleport, so each player lands where the other
        // stood.
        Location locA = a.getLocation();
        Location locB = b.getLocation();
        a.teleport(locB);
        b.teleport(locA);

        broadcast("§dГлитч перепутал вас местами!");
    }

    /**
     * Like rushAttack but deals 20 damage instead of 10.
     */
    private void rushAttackUpgrade() {
        Player target = getRandomTarget(40);
        if (target == null) return;

        Location bossLoc = boss.getLocation();
        Location targetLoc = target.getLocation();

        // The boss lands one block above the target's feet. If the target has not moved, target
        // minus boss is (0, -1, 0), so the normalized push of 2.5 points straight down.
        boss.teleport(targetLoc.clone().add(0, 1, 0));
        target.damage(20, boss);

        Vector knockback = target.getLocation().toVector().subtract(boss.getLocation().toVector()).normalize().multiply(2.5);
        target.setVelocity(knockback);

        broadcast("§cГлитч врезался в игрока!");
    }

    /**
     * Same as liftAttack but raises each player 50 to 60 blocks instead of 30 to 40.
     */
    private void liftAttackUpgrade() {
        List<Player> nearby = getNearbyPlayers(50);
        if (nearby.isEmpty()) return;

        for (Player p : nearby) {
            Location loc = p.getLocation().clone().add(0, 50 + random.nextInt(11), 0);
            p.teleport(loc);
        }
        broadcast("§bГлитч подкинул вас в небо!");
    }

    /**
     * The player list is fixed at cast time, and the broadcast goes out before most strikes land.
     */
    private void massStrikeAttackUpgrade() {
        List<Player> players = getNearbyPlayers(40);
        if (players.isEmpty()) return;

        // Hits one player per second, starting at once. With three players strikes come at 0, 1
        // and 2 seconds, and the run at 3 seconds finds the index past the end and cancels.
        new BukkitRunnable() {
            int index = 0;

            public void run() {
                if (index >= players.size()) {
                    cancel();
                    return;
                }

                Player p = players.get(index++);
                boss.teleport(p.getLocation());
                p.damage(12, boss);

                // 240 ticks is 12 seconds; amplifier 1 is level II of each effect.
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 240, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 240, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 240, 1));
            }
        }.runTaskTimer(plugin, 0L, 20L);

        broadcast("§4Глитч атакует всех сразу!");
    }

    /**
     * Teleports onto a random player within 40 blocks, deals 10 damage credited to the boss, then
     * pushes the player away along the boss-to-player direction.
     */
    private void rushAttack() {
        Player target = getRandomTarget(40);
        if (target == null) return;

        Location bossLoc = boss.getLocation();
        Location targetLoc = target.getLocation();

        boss.teleport(targetLoc.clone().add(0, 1, 0));
        target.damage(10, boss);

        Vector knockback = target.getLocation().toVector().subtract(boss.getLocation().toVector()).normalize().multiply(2.5);
        target.setVelocity(knockback);

        broadcast("§cГлитч врезался в игрока!");
    }

    private void liftAttack() {
        List<Player> nearby = getNearbyPlayers(50);
        if (nearby.isEmpty()) return;

        for (Player p : nearby) {
            Location loc = p.getLocation().clone().add(0, 30 + random.nextInt(11), 0);
            p.teleport(loc);
        }
        broadcast("§bГлитч подкинул вас в небо!");
    }

    /**
     * Weaker form of massStrikeAttackUpgrade: 8 damage and only 60 ticks (3 seconds) of blindness
     * per player, one player per second.
     */
    private void massStrikeAttack() {
        List<Player> players = getNearbyPlayers(40);
        if (players.isEmpty()) return;

        new BukkitRunnable() {
            int index = 0;

            public void run() {
                if (index >= players.size()) {
                    cancel();
                    return;
                }

                Player p = players.get(index++);
                boss.teleport(p.getLocation());
                p.damage(8, boss);
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 1));
            }
        }.runTaskTimer(plugin, 0L, 20L);

        broadcast("§4Глитч атакует всех сразу!");
    }

    /**
     * Spawns 10 to 20 endermites at the boss's feet.
     */
    private void summonMinions() {
        Location loc = boss.getLocation();
        int count = 10 + random.nextInt(11);
        for (int i = 0; i < count; i++) {
            loc.getWorld().spawn(loc, Endermite.class, mite -> {
                mite.setMaxHealth(15);
                mite.setHealth(15);
                mite.setCustomName(ChatColor.BLUE + "Паразит");
                mite.setCustomNameVisible(false);
                mite.setRemoveWhenFarAway(false);
                mite.setPersistent(true);
                mite.setSilent(true);
                mite.setLootTable(null);
            });
        }
        broadcast("§5Глитч призвал миньонов!");
    }

    /**
     * The broadcast is sent before the clone cap is checked, so it appears even when no clone
     * spawns.
     */
    private void phaseCloneAttack() {
        broadcast("§5Глитч множится!");

        Location loc = boss.getLocation();

        // Counts clones by exact custom name across the whole world, including clones left by
        // earlier casts.
        long existingClones = loc.getWorld().getEntities().stream()
                .filter(e -> e instanceof LivingEntity)
                .filter(e -> e.getCustomName() != null)
                .filter(e -> e.getCustomName().equals(ChatColor.LIGHT_PURPLE + "Фантом Глитча"))
                .count();

        int maxClones = 1;
        if (existingClones >= maxClones) return;

        int availableSlots = maxClones - (int) existingClones;

        // With maxClones at 1 the available slots are 1, so min(1 or 2, 1) always spawns exactly
        // one clone.
        int cloneCount = Math.min(1 + random.nextInt(2), availableSlots);
        List<LivingEntity> clones = new ArrayList<>();

        // The boss stays invulnerable until every clone from this cast is dead.
        boss.setInvulnerable(true);

        for (int i = 0; i < cloneCount; i++) {
            LivingEntity clone = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityType.ENDERMAN);
            clone.setCustomName(ChatColor.LIGHT_PURPLE + "Фантом Глитча");
            // A clone gets 20% of the boss's maximum health; for a boss with 800 max health that
            // is 160.
            clone.setMaxHealth(boss.getMaxHealth() * 0.2);
            clone.setHealth(boss.getMaxHealth() * 0.2);

            clone.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(baseDamage * 0.5);

            clone.getEquipment().setHelmet(new ItemStack(Material.PURPLE_STAINED_GLASS));

            clones.add(clone);

            loc.getWorld().spawnParticle(Particle.PORTAL, loc, 30, 0.5, 0.5, 0.5, 0.1);
            loc.getWorld().playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.5f);
        }

        // Every second this watcher drops dead clones from the shared list and, once it is empty,
        // makes the boss vulnerable again and stops.
        new BukkitRunnable() {
            public void run() {
                clones.removeIf(c -> c == null || c.isDead());
                if (clones.isEmpty()) {
                    boss.setInvulnerable(false);
                    broadcast("§5Фантомы рассеялись!");
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // A second watcher on the same list. It checks whether all clones are dead, and cancels
        // quietly if the first watcher has already emptied the list.
        new BukkitRunnable() {
            public void run() {
                if (clones.isEmpty()) {
                    cancel();
                    return;
                }
                if (clones.stream().allMatch(c -> c == null || c.isDead())) {
                    boss.setInvulnerable(false);
                    broadcast("§5Фантомы рассеялись!");
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void timeLoopAttack() {
        broadcast("§5Время искажается...");

        // Records the health of each player within 50 blocks at cast time.
        Map<Player, Double> playerHealthMap = new HashMap<>();
        for (Player p : getNearbyPlayers(50)) {
            playerHealthMap.put(p, p.getHealth());
        }

        // Five seconds (100 ticks) later, any recorded player whose health changed in either
        // direction is set back to the recorded value. Players no longer valid, such as those who
        // left, are skipped.
        new BukkitRunnable() {
            public void run() {
                for (Player p : playerHealthMap.keySet()) {
                    if (!p.isValid()) continue;
                    double oldHealth = playerHealthMap.get(p);
                    double diff = oldHealth - p.getHealth();
                    if (diff != 0) {
                        p.sendMessage(ChatColor.YELLOW + "Время откатилось...");
                        p.setHealth(oldHealth);
                        p.spawnParticle(Particle.REVERSE_PORTAL, p.getLocation(), 15);
                    }
                }
            }
        }.runTaskLater(plugin, 100L);
    }

    /**
     * The center is fixed at cast time, so the blast stays put even if the boss teleports away.
     */
    private void quantumExplosion() {
        broadcast("§5Пространство нагревается!");

        Location center = boss.getLocation();
        World world = center.getWorld();

        // Every 2 ticks the ring widens by 1.5. Rings are drawn at radii 1, 2.5, 4, 5.5, 7 and
        // 8.5; after the last one the radius reaches 10 and the task ends, so there are six pulses
        // in 12 ticks.
        new BukkitRunnable() {
            double radius = 1;

            public void run() {
                // Steps of PI/10 place about 20 particles around each ring. The height offset
                // depends only on the radius, so each ring is level.
                for (double theta = 0; theta < Math.PI * 2; theta += Math.PI / 10) {
                    Location particleLoc = center.clone().add(
                            Math.cos(theta) * radius,
                            Math.sin(radius) * 0.5,
                            Math.sin(theta) * radius
                    );
                    world.spawnParticle(Particle.PORTAL, particleLoc, 1);
                }

                for (Player p : world.getPlayers()) {
                    double distance = p.getLocation().distance(center);
                    if (distance > radius) continue;
                    // Damage falls linearly from 40 at the center to 0 at the edge; at distance 2
                    // with radius 4 a player takes 20. A player inside several rings is hit on
                    // each pulse.
                    double damage = 40 * (1 - distance / radius);
                    p.damage(damage, boss);

                    // A player exactly at the center would give a zero vector, and normalizing
                    // that produces NaN, so no push is applied there.
                    if (distance > 0) {
                        p.setVelocity(p.getLocation().toVector().subtract(center.toVector()).normalize().multiply(0.5));
                    }
                }

                radius += 1.5;

                if (radius >= 10) {
                    world.spawnParticle(Particle.EXPLOSION, center, 1);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Compares squared distances to avoid a square root; a radius of 30 becomes 900. Only players
     * in the boss's world are considered.
     */
    private List<Player> getNearbyPlayers(double radius) {
        return boss.getWorld().getPlayers().stream()
                .filter(p -> p.getLocation().distanceSquared(boss.getLocation()) <= radius * radius)
                .collect(Collectors.toList());
    }

    /**
     * Picks uniformly from a local list of nearby players, and returns null when nobody is in
     * range so callers can skip the cast.
     */
    private Player getRandomTarget(double radius) {
        List<Player> targets = getNearbyPlayers(radius);
        if (targets.isEmpty()) return null;
        return targets.get(random.nextInt(targets.size()));
    }

    /**
     * Only players within 50 blocks of the boss receive ability messages.
     */
    private void broadcast(String msg) {
        for (Player p : getNearbyPlayers(50)) {
            p.sendMessage(msg);
        }
    }

    /**
     * Only credits a hit whose damager is the player entity itself. Arrow and other projectile
     * hits report the projectile as the damager, so they are not counted. Final damage is the
     * amount after armor and other reductions.
     */
    @EventHandler
    public void onGlitchHit(EntityDamageByEntityEvent event) {
        if (!event.getEntity().equals(boss)) return;
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            double damage = event.getFinalDamage();


            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }

    @EventHandler
    public void onGlitchDeath(EntityDeathEvent event) {
        // The cheap type check filters out other deaths before the identity check against the
        // boss.
        if (!(event.getEntity() instanceof Enderman)) return;

        if (event.getEntity().equals(boss)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();

                // Players who are offline at the boss's death get no experience, and their share
                // is discarded when the map is cleared.
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    // Начисляем опыт пропорционально урону
                    int experience = (int) Math.round(damage * 5);
                    // Five experience per point of damage, rounded; 37.4 damage gives 187.
                    playerLevelManager.addExperience(player.getUniqueId(), experience);

                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) +
                            " урона Глитчу и получили " + experience + " опыта.");
                }
            }

            damageMap.clear();

            // Removes the vanilla drops so that only the custom loot below falls.
            event.getDrops().clear();

            int minAmountBook = 1;
            int maxAmountBook = 3;

            // nextInt(3) + 1 gives 1 to 3 tomes; the same formula gives 2 to 7 shards below.
            int amountbook = random.nextInt(maxAmountBook - minAmountBook + 1) + minAmountBook;
            ItemStack tome = Books.createMysticTome();
            tome.setAmount(amountbook);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);

            int minAmountShard = 2;
            int maxAmountShard = 7;

            int amountshard = random.nextInt(maxAmountShard - minAmountShard + 1) + minAmountShard;
            ItemStack shard = Souls.createGlitchingShards();
            shard.setAmount(amountshard);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), shard);

            // One blueprint always drops, on top of the tomes and shards.
            UnstableBlueprint unstableBlueprint = new UnstableBlueprint(Main.getInstance());
            ItemStack blueprint = unstableBlueprint.getRandomBlueprint();
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), blueprint);
        }

    }
}
