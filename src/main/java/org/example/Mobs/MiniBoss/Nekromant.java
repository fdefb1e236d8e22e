/*
 * Spawns and runs a mini-boss: a Stray with 250 health, a purple boss bar and two repeating tasks.
 * The constructor starts an AI loop every 20 ticks, which updates the bar and sometimes starts one
 * of three abilities, and a cleanup loop every 100 ticks, which prunes the minion list. The damage
 * handler adds up each player's damage to the boss. On the boss's death, that total becomes
 * experience, the minions are removed and loot is rolled. The abilities share the minion list and
 * the isPerformingAbility flag, and refreshBoss swaps in a fresh boss reference after its chunk
 * reloads.
 */
package org.example.Mobs.MiniBoss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Stray;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.AreaSplit;
import org.example.Items.Equipable.Weapon.FromMobs.MiniBoss.NekrScyth;
import org.example.Items.Material.Blood;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

/**
 * Each instance owns one boss, and every handler compares the event entity's UUID with that boss
 * before acting, so several instances can coexist.
 */
public class Nekromant implements Listener {
    private final Main plugin;
    private final Random random = new Random();
    private final List<Location> trapBlocks = new ArrayList<>();
    private LivingEntity boss;
    /**
     * Set only when the boss dies; after that refreshBoss stops looking the boss up and returns
     * true, so both loops reach the death check and cancel.
     */
    private boolean bossDied = false;
    private BossBar bossBar;
    /**
     * Raised when an ability starts and lowered when it ends; for sacrifice that is 100 ticks
     * later, so the AI loop starts no new ability during the channel.
     */
    private boolean isPerformingAbility = false;
    private final Location spawnLocation;
    /**
     * Final damage dealt to the boss, keyed by player UUID; it is read and cleared when the boss
     * dies.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * UUIDs of summoned undead; the cap check in both summon methods depends on this list being
     * pruned by the death handler and the cleanup task.
     */
    private final List<UUID> minions = new ArrayList<>();
    private static final int MAX_MINIONS = 8;
    private PlayerLevelManager playerLevelManager;

    public Nekromant(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        // A Stray is spawned because onNekrDeath first filters deaths by that type.
        this.boss = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.STRAY);
        boss.setCustomName("§5Некромант");
        boss.setCustomNameVisible(true);
        boss.setRemoveWhenFarAway(false);
        boss.setMaxHealth(250);
        boss.setHealth(250);
        boss.setPersistent(true);
        // The effect lasts 99999 ticks, roughly 83 minutes at 20 ticks per second, and the two
        // false flags make it non-ambient with no particles.
        boss.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 99999, 1, false, false));
        ItemStack hoe = new ItemStack(Material.IRON_HOE);
        boss.getEquipment().setItemInMainHand(hoe);
        boss.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(8);
        bossBar = Bukkit.createBossBar("§5Некромант", BarColor.PURPLE, BarStyle.SOLID);
        bossBar.setProgress(1.0);
        // Only players online at this moment are added to the bar.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
        startAI();
        startMinionCleanupTask();
    }

    @EventHandler
    public void onMinionDeath(EntityDeathEvent event) {
        if (minions.contains(event.getEntity().getUniqueId())) {
            minions.remove(event.getEntity().getUniqueId());
        }
    }

    private void startMinionCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // A false result means the boss's chunk is unloaded, so this run is skipped
                // without cancelling.
                if (!refreshBoss()) return;
                if (boss == null || boss.isDead()) {
                    cancel();
                    return;
                }
                // Catches minions whose death event never reached this listener, such as ones
                // removed without dying; an id whose lookup finds nothing is dropped too.
                minions.removeIf(uuid -> {
                    Entity entity = Bukkit.getEntity(uuid);
                    return entity == null || entity.isDead();
                });
            }
        }.runTaskTimer(plugin, 0, 100);
    }

    @EventHandler
    public void onNekrHit(EntityDamageByEntityEvent event) {
        // The UUID test still matches after refreshBoss replaces the boss reference, because the
        // reloaded entity keeps its UUID.
        if (!event.getEntity().getUniqueId().equals(boss.getUniqueId())) return;
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Only direct player hits count, since for an arrow the damager is the projectile and
            // not the player.
            double damage = event.getFinalDamage();
            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }

    @EventHandler
    public void onNekrDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Stray)) return;
        if (event.getEntity().getUniqueId().equals(boss.getUniqueId())) {
            bossDied = true;
            removeAllMinions();
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    // Experience is three per point of damage, rounded: 45.5 damage gives 136.5,
                    // which rounds to 137. Entries for offline players earn nothing and are
                    // discarded by the clear below.
                    int experience = (int) Math.round(damage * 3);
                    playerLevelManager.addExperience(player.getUniqueId(), experience);
                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) + " урона Некроманту и получили " + experience + " опыта.");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "mini_boss_first_kill");
                }
            }
            damageMap.clear();
            // Vanilla drops are cleared, so the rolls below are the boss's only loot, and each
            // roll is independent.
            event.getDrops().clear();
            Random random = new Random();
            if (random.nextDouble() <= 0.8) {
                int minAmount = 2;
                int maxAmount = 4;
                // nextInt(3) + 2 gives 2, 3 or 4 books.
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack tome = Books.createMysticBook();
                tome.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            }
            if (random.nextDouble() <= 0.3) {
                Random ran = new Random();
                int value;
                // The enchantment book is level 1 with 40% odds and level 2 otherwise.
                if (ran.nextDouble() < 0.4) {
                    value = 1;
                } else {
                    value = 2;
                }
                AreaSplit areaSplit = new AreaSplit(plugin);
                ItemStack enchant = areaSplit.createEchoStrikeBook(value);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), enchant);
            }
            if (random.nextDouble() <= 0.7) {
                int minAmount = 1;
                int maxAmount = 2;
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack blood = Blood.createBlood();
                blood.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), blood);
            }
            if (random.nextDouble() <= 0.05) {
                NekrScyth scyth = new NekrScyth(Main.getInstance());
                ItemStack weap = scyth.createScythe();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), weap);
            }
        }
    }

    private void startAI() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!refreshBoss()) return;
                if (boss == null || boss.isDead()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }
                // The bar shows the health fraction, so 125 of 250 health gives 0.5.
                bossBar.setProgress(boss.getHealth() / boss.getMaxHealth());
                // Once a second, an idle boss has a 30% chance to begin an ability.
                if (!isPerformingAbility) {
                    if (random.nextDouble() < 0.3) {
                        performRandomAbility();
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private void performRandomAbility() {
        isPerformingAbility = true;
        // nextInt(3) picks 0 to 2 evenly, so each ability has a one-in-three chance.
        int roll = random.nextInt(3);
        switch (roll) {
            case 0 -> summonUndead();
            case 1 -> summonUndead_Range();
            case 2 -> sacrifice();
        }
    }

    private void summonUndead() {
        // At the cap the flag is lowered at once, so the next AI run can roll again.
        if (minions.size() >= MAX_MINIONS) {
            isPerformingAbility = false;
            return;
        }
        Location loc = boss.getLocation();
        // At most two are summoned per cast: with 7 minions alive only 1 spawns.
        int maxToSpawn = Math.min(2, MAX_MINIONS - minions.size());
        for (int i = 0; i < maxToSpawn; i++) {
            EntityType type = random.nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON;
            LivingEntity minion = (LivingEntity) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), type);
            // Default gear is cleared before the sword so it is the only item.
            minion.getEquipment().clear();
            minion.getEquipment().setItemInMainHand(new ItemStack(Material.STONE_SWORD));
            minions.add(minion.getUniqueId());
        }
        isPerformingAbility = false;
    }

    private void summonUndead_Range() {
        if (minions.size() >= MAX_MINIONS) {
            isPerformingAbility = false;
            return;
        }
        Location loc = boss.getLocation();
        int maxToSpawn = Math.min(2, MAX_MINIONS - minions.size());
        for (int i = 0; i < maxToSpawn; i++) {
            Skeleton minion = (Skeleton) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), EntityType.SKELETON);
            minion.getEquipment().clear();
            minion.getEquipment().setItemInMainHand(new ItemStack(Material.BOW));
            ItemStack helmet = new ItemStack(Material.CHAINMAIL_HELMET);
            ItemStack chestplate = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
            ItemStack leggings = new ItemStack(Material.CHAINMAIL_LEGGINGS);
            ItemStack boots = new ItemStack(Material.CHAINMAIL_BOOTS);
            // setArmorContents expects feet first, so the array runs boots, leggings, chestplate,
            // helmet.
            minion.getEquipment().setArmorContents(new ItemStack[]{boots, leggings, chestplate, helmet});
            minions.add(minion.getUniqueId());
        }
        isPerformingAbility = false;
    }

    /**
     * Channels a heal: four silverfish ring the boss with particle beams for 100 ticks, then each
     * one still alive adds health.
     */
    private void sacrifice() {
        Location center = boss.getLocation();
        List<LivingEntity> silverfish = new ArrayList<>();
        // Angles i·π/2 are 0°, 90°, 180° and 270° at radius 2, giving X/Z offsets near (2,0),
        // (0,2), (-2,0) and (0,-2).
        for (int i = 0; i < 4; i++) {
            Location spawnLoc = center.clone().add(
                    Math.cos((i * Math.PI) / 2) * 2,
                    0,
                    Math.sin((i * Math.PI) / 2) * 2
            );
            LivingEntity sf = (LivingEntity) center.getWorld().spawnEntity(spawnLoc, EntityType.SILVERFISH);
            sf.setCustomName(ChatColor.DARK_RED + "Регенерация...");
            sf.setCustomNameVisible(true);
            sf.setSilent(true);
            // With AI and gravity off they stay put, and with 1 health any hit kills one and takes
            // its share off the heal.
            sf.setAI(false);
            sf.setCollidable(false);
            sf.setGravity(false);
            sf.getAttribute(Attribute.MAX_HEALTH).setBaseValue(1);
            sf.setHealth(1);
            silverfish.add(sf);
        }
        new BukkitRunnable() {
            int ticks = 0;

            public void run() {
                // The counter counts runs, not ticks: at a period of 2, 100 runs span 200 ticks,
                // but the silverfish are removed at tick 100, after which the validity check skips
                // them all.
                if (ticks++ >= 100 || boss == null || boss.isDead()) {
                    cancel();
                    return;
                }
                for (LivingEntity sf : silverfish) {
                    if (sf == null || !sf.isValid() || sf.isDead()) continue;
                    Location from = sf.getLocation().clone().add(0, 0.3, 0);
                    Location to = boss.getLocation().clone().add(0, 1, 0);
                    drawParticleLine(from, to, sf.getWorld());
                }
            }
        }.runTaskTimer(plugin, 0, 2);
        // Every silverfish still alive after the channel heals the boss by 10.
        new BukkitRunnable() {
            public void run() {
                long alive = silverfish.stream()
                        .filter(f -> f != null && f.isValid() && !f.isDead())
                        .count();
                // The heal is capped at max health: at 235 health with 3 alive, min(250, 265)
                // gives 250.
                if (!boss.isDead()) boss.setHealth(Math.min(boss.getMaxHealth(), boss.getHealth() + (alive * 10)));
                silverfish.forEach(f -> {
                    if (f != null && f.isValid()) f.remove();
                });
                // The flag is lowered only after the heal, so no other ability overlaps the
                // channel.
                isPerformingAbility = false;
            }
        }.runTaskLater(plugin, 100);
    }

    /**
     * Re-resolves the boss after its chunk reloads; returns false while it is unloaded (or its
     * entities are not loaded yet), so the loop skips that run.
     */
    private boolean refreshBoss() {
        // A valid reference needs no lookup, and after death none is wanted, so both cases return
        // true.
        if (boss == null || boss.isValid() || bossDied) return true;
        Entity current = Bukkit.getEntity(boss.getUniqueId());
        if (current instanceof LivingEntity) {
            boss = (LivingEntity) current;
            return true;
        }
        return false;
    }

    private void removeAllMinions() {
        // Minions whose lookup finds nothing are skipped, but the list is cleared in full
        // afterwards.
        for (UUID minionId : minions) {
            Entity minion = Bukkit.getEntity(minionId);
            if (minion != null && minion.isValid()) {
                minion.remove();
            }
        }
        minions.clear();
    }

    private void drawParticleLine(Location from, Location to, World world) {
        Vector direction = to.toVector().subtract(from.toVector());
        double length = direction.length();
        // The length is read before normalizing, and the loop places a particle about every 0.3
        // blocks; if the two points coincide the length is 0 and nothing is drawn.
        direction.normalize();
        for (double i = 0; i < length; i += 0.3) {
            Location point = from.clone().add(direction.clone().multiply(i));
            world.spawnParticle(Particle.SOUL, point, 1, 0, 0, 0, 0);
        }
    }

    private Vector randomOffset() {
        // Each horizontal component falls in [-2, 2), keeping spawns within two blocks of the boss
        // at its height.
        return new Vector(
                random.nextDouble() * 4 - 2,
                0,
                random.nextDouble() * 4 - 2
        );
    }
}
