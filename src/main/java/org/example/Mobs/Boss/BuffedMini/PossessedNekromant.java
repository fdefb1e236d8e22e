/*
 * Runs one necromancer boss fight: the constructor spawns a 500-health Stray with a purple boss
 * bar, then starts an AI timer and a minion-cleanup timer. Every second the AI timer refreshes the
 * bar and may start one of four abilities, and the isPerformingAbility flag keeps a second ability
 * from starting until the current one clears it. The minions list and damageMap are shared between
 * the abilities, the timers and the event handlers. The handlers only run once this object is
 * registered as a listener, and then they record player damage and pay out experience and drops
 * when the boss dies.
 */
package org.example.Mobs.Boss.BuffedMini;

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
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.SkillEnchant;
import org.example.Items.Material.Blood;
import org.example.Items.Usable.Instrument.PossessingStaff;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;
import org.example.Mobs.WorldMobs.OverWorld.SkeletonWarrior;
import org.example.Mobs.WorldMobs.OverWorld.Werewolf;

/**
 * Класс {@code PossessedNekromant} описывает мощного кастомного босса-некроманта с уникальными опасными способностями.
 * <p>
 * Босс вооружён мотыгой, имеет сопротивление огню, запускает различные сценарии боя,
 * может спавнить миньонов, перехватывать здоровье у игроков.
 * </p>
 *
 * <b>Особенности поведения:</b>
 * <ul>
 *     <li>Случайные способности: вызов нежити, поглощение здоровья и жертвоприношения;</li>
 *     <li>Строгое отслеживание сколько игроки повреждают босса — выдаёт награду опыта при смерти;</li>
 *     <li>Определение наиболее слабого игрока для жертвы;</li>
 *     <li>Обработка смерти миньонов и самого босса;</li>
 *     <li>BossBar и линии частиц для визуальной обратной связи.</li>
 * </ul>
 */
public class PossessedNekromant implements Listener {
    private final Main plugin;
    private final Random random = new Random();
    private final List<Location> trapBlocks = new ArrayList<>();
    /**
     * The spawned Stray. Every timer and handler either compares against it or reads it, and both
     * repeating timers stop once it is dead.
     */
    private LivingEntity boss;
    private BossBar bossBar;
    /**
     * Set at the start of performRandomAbility. Each ability clears it on every exit path,
     * including delayed ones, so the AI timer never runs two abilities at once.
     */
    private boolean isPerformingAbility = false;
    private final Location spawnLocation;
    /**
     * Total final damage per player UUID. onNekrHit fills it, and onNekrDeath reads it and then
     * clears it.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * UUIDs of the bow skeletons from summonUndead_Range only. The werewolf and warrior spawned by
     * summonUndead are never added here.
     */
    private final List<UUID> minions = new ArrayList<>();
    private static final int MAX_MINIONS = 4;
    private PlayerLevelManager playerLevelManager;
    /**
     * Создает нового кастомного босса в мире.
     *
     * @param spawnLocation локация появления
     * @param plugin основной плагин
     */
    public PossessedNekromant(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        // The Stray is the boss itself. onNekrDeath filters deaths by this type before checking
        // identity.
        boss = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.STRAY);
        boss.setCustomName("§5Одержимый Некромант");
        boss.setCustomNameVisible(true);
        boss.setRemoveWhenFarAway(false);
        boss.setMaxHealth(500);
        boss.setHealth(500);
        boss.setPersistent(true);
        // 99999 ticks is about 83 minutes of Fire Resistance II, with ambient and particles both
        // off.
        boss.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 99999, 1, false, false));

        EntityEquipment equipment = boss.getEquipment();
        equipment.clear();
        ItemStack hoe = new ItemStack(Material.IRON_HOE);
        equipment.setItemInMainHand(hoe);

        (boss.getAttribute(Attribute.ATTACK_DAMAGE)).setBaseValue(12);

        bossBar = Bukkit.createBossBar("§5Одержимый Некромант", BarColor.PURPLE, BarStyle.SOLID);
        bossBar.setProgress(1.0);
        // Only players online at this moment are added to the bar, and nothing here adds players
        // who join later.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        // Both timers are repeating Bukkit tasks that run on the main thread, so the shared lists
        // need no locking.
        startAI();
        startMinionCleanupTask();
    }
    /**
     * Событие смерти миньона.
     * Удаляет его из списка активных миньонов.
     *
     * @param event событие смерти сущности
     */
    @EventHandler
    public void onMinionDeath(EntityDeathEvent event) {
        // This handler fires for every entity death on the server, so it acts only when the dead
        // entity's UUID is a tracked minion.
        if (minions.contains(event.getEntity().getUniqueId())) {
            minions.remove(event.getEntity().getUniqueId());
        }
    }
    /**
     * Запускает таск очистки миньонов, удаляя мёртвых или недоступных.
     */
    private void startMinionCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // The task cancels itself once the boss is gone or dead. Otherwise it would keep
                // running every 100 ticks, which is 5 seconds.
                if (boss == null || boss.isDead()) {
                    cancel();
                    return;
                }

                // This drops UUIDs whose entity can no longer be looked up or is dead, so a death
                // the handler missed still frees a slot for summonUndead_Range.
                minions.removeIf(uuid -> {
                    Entity entity = Bukkit.getEntity(uuid);
                    return entity == null || entity.isDead();
                });
            }
        }.runTaskTimer(plugin, 0L, 100L);
    }
    /**
     * Обрабатывает удар по некроманту — записывает урон, нанесённый игроком.
     *
     * @param event урон по сущности
     */
    @EventHandler
    public void onNekrHit(EntityDamageByEntityEvent event) {
        // Hits on any entity other than this boss, including its own totem Stray, are ignored.
        if (!event.getEntity().equals(boss)) return;

        // Only direct hits are counted. When a player shoots an arrow, the damager is the
        // projectile, not the player, so that damage is not recorded.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // getFinalDamage is the damage after armor and other reductions, so each player's
            // total reflects health the boss actually lost.
            double damage = event.getFinalDamage();

            damageMap.put(player.getUniqueId(),
                    damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }
    /**
     * Обработка смерти босса. Выдаёт игрокам опыт за урон,
     * выбрасывает лут и удаляет миньонов.
     *
     * @param event событие смерти сущности
     */
    @EventHandler
    public void onNekrDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Stray)) return;

        // Other Strays, such as a totem from sacrificeOfPlayer, pass the type check but fail this
        // identity check and get no rewards.
        if (event.getEntity().equals(boss)) {
            removeAllMinions();

            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();

            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();

                Player player = Bukkit.getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    // Experience is 5 per point of damage, rounded. For example, 37.26 damage
                    // gives 186.3, which rounds to 186 experience. Players who are offline at
                    // death get nothing.
                    int experience = (int) Math.round(damage * 5);

                    playerLevelManager.addExperience(player.getUniqueId(), experience);

                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) +
                            " урона Некроманту и получили " + experience + " опыта.");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "boss_first_kill");
                }
            }

            // Clearing the map stops a second death event from paying out again. The vanilla drops
            // are cleared too, so only the custom loot below drops.
            damageMap.clear();
            event.getDrops().clear();
            Random random = new Random();

            // nextDouble returns a value below 1, so this branch and the blood branch after it
            // always run.
            if (random.nextDouble() <= 1) {
                int minAmount = 2;
                int maxAmount = 4;
                // nextInt(3) gives 0 to 2, so amount is 2 to 4. For example, a roll of 1 gives 3
                // books.
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;

                ItemStack tome = Books.createMysticBook();
                tome.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            }

            if (random.nextDouble() <= 1) {
                int minAmount = 2;
                int maxAmount = 4;
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;

                ItemStack blood = Blood.createBlood();
                blood.setAmount(amount);

                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), blood);
            }

            // There is a 10% chance of the staff and, separately, a 25% chance of a level 1
            // night-power book. Both chances are independent of each other and of the earlier
            // drops.
            if (random.nextDouble() <= 0.10) {

                ItemStack weap = PossessingStaff.createPossessingStaff();

                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), weap);
            }
            if (random.nextDouble() <= 0.25) {
                SkillEnchant skillEnchant = new SkillEnchant(Main.getInstance());
                ItemStack book = skillEnchant.createNightPowerBook(1);

                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), book);
            }

        }
    }

    /**
     * Запускает периодический "мозг" босса.
     * Каждую секунду обновляет BossBar и с вероятностью 30% выбирает способность.
     */
    private void startAI() {
        new BukkitRunnable() {
            public void run() {
                // When the boss is gone, the bar is taken from every viewer and the timer stops.
                // This is the only place the bar is removed.
                if (boss == null || boss.isDead()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }

                // Progress is current over max health. For example, 250 of 500 shows a half-full
                // bar.
                bossBar.setProgress(boss.getHealth() / boss.getMaxHealth());

                // Runs every 20 ticks. With a 30% chance per tick, an idle boss starts an ability
                // about every 3.3 seconds on average.
                if (!isPerformingAbility && random.nextDouble() < 0.3) {
                    performRandomAbility();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
    /**
     * Выполняет случайную способность из доступных.
     */
    private void performRandomAbility() {
        isPerformingAbility = true;
        // Each of the four abilities has an equal 25% chance.
        int roll = random.nextInt(4);
        switch (roll) {
            case 0: summonUndead(); break;
            case 1: summonUndead_Range(); break;
            case 2: sacrifice(); break;
            case 3: sacrificeOfPlayer(); break;
        }
    }
    /**
     * Спавн оборотня и скелета-воина рядом с боссом.
     */
    private void summonUndead() {
        Location loc = boss.getLocation();
        Werewolf werewolf = new Werewolf(Main.getInstance());
        SkeletonWarrior skeletonWarrior = new SkeletonWarrior(Main.getInstance());
        // Each spawn gets its own random offset within 2 blocks on x and z, at the boss's height.
        werewolf.spawnWerewolf(loc.clone().add(randomOffset()));
        skeletonWarrior.spawnSkeletonWarrior(loc.clone().add(randomOffset()));
        // This ability finishes immediately, so the flag is cleared at once.
        isPerformingAbility = false;
    }
    /**
     * Спавн дистанционных миньонов до лимита.
     */
    private void summonUndead_Range() {
        // At the cap, this returns without spawning but still clears the flag so the AI can roll
        // again.
        if (minions.size() >= MAX_MINIONS) {
            isPerformingAbility = false;
            return;
        }

        Location loc = boss.getLocation();
        // At most two skeletons spawn per cast. For example, with 3 tracked minions, min(2, 1)
        // spawns just one.
        int maxToSpawn = Math.min(2, MAX_MINIONS - minions.size());

        for (int i = 0; i < maxToSpawn; i++) {
            Skeleton minion = (Skeleton) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), EntityType.SKELETON);

            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(30);
            minion.setHealth(30);

            minion.getEquipment().clear();
            minion.getEquipment().setItemInMainHand(new ItemStack(Material.BOW));
            ItemStack helmet = new ItemStack(Material.IRON_HELMET);
            ItemStack chestplate = new ItemStack(Material.IRON_CHESTPLATE);
            ItemStack leggings = new ItemStack(Material.IRON_LEGGINGS);
            ItemStack boots = new ItemStack(Material.IRON_BOOTS);

            // Armor contents are given feet first: boots, leggings, chestplate, helmet.
            minion.getEquipment().setArmorContents(new ItemStack[] { boots, leggings, chestplate, helmet });
            minions.add(minion.getUniqueId());
        }

        isPerformingAbility = false;
    }
    /**
     * Ритуал жертвоприношения — призывает чешуйниц, регенерирует здоровье за каждую выжившую.
     */
    private void sacrifice() {
        Location center = boss.getLocation();
        List<LivingEntity> silverfish = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            // The angles i·90° at radius 2 put the four silverfish about 2 blocks east, south,
            // west and north of the boss.
            Location spawnLoc = center.clone().add(
                    Math.cos(i * Math.PI / 2) * 2,
                    0,
                    Math.sin(i * Math.PI / 2) * 2
            );
            LivingEntity sf = (LivingEntity) center.getWorld().spawnEntity(spawnLoc, EntityType.SILVERFISH);
            sf.setCustomName(ChatColor.DARK_RED + "Регенерация...");
            sf.setCustomNameVisible(true);
            sf.setSilent(true);
            // With AI, collision and gravity off, the silverfish stay put as targets that players
            // must kill to reduce the heal.
            sf.setAI(false);
            sf.setCollidable(false);
            sf.setGravity(false);
            sf.getAttribute(Attribute.MAX_HEALTH).setBaseValue(10);
            sf.setHealth(10);
            silverfish.add(sf);
        }

        new BukkitRunnable() {
            int ticks = 0;
            public void run() {
                // Draws lines every 2 ticks for up to 100 runs. Silverfish that are dead or
                // removed after the heal are skipped, so drawing in effect stops at the 100-tick
                // heal.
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

        new BukkitRunnable() {
            public void run() {
                // The heal is counted 100 ticks after the cast, at 10 health per surviving
                // silverfish. For example, 3 survivors heal 30, capped at 500.
                long alive = silverfish.stream().filter(f -> f != null && f.isValid() && !f.isDead()).count();
                if (!boss.isDead()) boss.setHealth(Math.min(boss.getMaxHealth(), boss.getHealth() + alive * 10));
                // The survivors are removed after healing, and the flag is cleared even when the
                // boss has died.
                silverfish.forEach(f -> { if (f != null && f.isValid()) f.remove(); });
                isPerformingAbility = false;
            }
        }.runTaskLater(plugin, 100);
    }
    /**
     * Находит самого слабого игрока в радиусе 20 блоков и похищает его здоровье через тотем.
     */
    private void sacrificeOfPlayer() {
        Location center = boss.getLocation();
        // Searches 20 blocks around the boss for the lowest-health player. When there is no valid
        // target, the ability ends at once.
        Player target = getWeakestPlayer(center, 20.0);

        if (target == null || !target.isOnline() || target.isDead()) {
            isPerformingAbility = false;
            return;
        }

        // The totem is an immobile 30-health Stray at the boss's spot. Killing it within 100 ticks
        // cancels the drain.
        LivingEntity totem = (LivingEntity) center.getWorld().spawnEntity(center, EntityType.STRAY);
        totem.setCustomName(ChatColor.DARK_RED + "Тотем похищения жизни");
        totem.setCustomNameVisible(true);
        totem.setSilent(true);
        totem.setAI(false);
        totem.setCollidable(false);
        totem.setGravity(false);
        totem.getAttribute(Attribute.MAX_HEALTH).setBaseValue(30);
        totem.setHealth(30);

        new BukkitRunnable() {
            int ticks = 0;
            public void run() {
                // Runs up to 200 times at a 2-tick period, about 400 ticks, and stops once the
                // totem is gone.
                if (ticks++ >= 200 || boss == null || boss.isDead()) {
                    cancel();
                    isPerformingAbility = false;
                    return;
                }

                if (totem == null || !totem.isValid() || totem.isDead()) {
                    cancel();
                    return;
                }
                Location from = totem.getLocation().clone().add(0, 0.3, 0);
                // The line tracks the target's current position, so it follows the player as they
                // move.
                Location to = target.getLocation().clone().add(0, 1, 0);
                drawParticleLine(from, to, totem.getWorld());
            }
        }.runTaskTimer(plugin, 0, 2);

        new BukkitRunnable() {
            public void run() {
                // If the totem was killed within the 100 ticks, this only ends the ability.
                if (totem == null || !totem.isValid() || totem.isDead()) {
                    isPerformingAbility = false;
                    return;
                }
                // If the boss has died or the target has left or died, the totem is removed
                // without any drain.
                if (boss == null || boss.isDead() || !target.isOnline() || target.isDead()) {
                    totem.remove();
                    isPerformingAbility = false;
                    return;
                }
                // The drain takes the target's whole current health minus 2 and heals the boss by
                // double. For example, a target at 14 drops to 2 and the boss gains 28, capped at
                // max.
                double heal = target.getHealth();
                target.setHealth(2.0);
                target.sendMessage(ChatColor.DARK_PURPLE + "Некромант похитил ваше здоровье!");
                boss.setHealth(Math.min(boss.getMaxHealth(), boss.getHealth() + heal * 2));
                Bukkit.getLogger().info("Nekromant has healed by player " + heal * 2);
                totem.remove();
                isPerformingAbility = false;
            }
        }.runTaskLater(plugin, 100);
    }

    /**
     * Возвращает живого игрока с минимальным здоровьем в радиусе.
     *
     * @param from центр поиска
     * @param radius радиус
     * @return слабейший игрок или null
     */
    private Player getWeakestPlayer(Location from, double radius) {
        Player weakest = null;
        double lowestHealth = Double.MAX_VALUE;

        // Dead or offline players are skipped. Because the comparison is strict, the first player
        // found keeps a tie on health.
        for (Player player : from.getWorld().getNearbyPlayers(from, radius)) {
            if (player.isDead() || !player.isOnline()) continue;
            double hp = player.getHealth();
            if (hp < lowestHealth) {
                lowestHealth = hp;
                weakest = player;
            }
        }

        return weakest;
    }
    /**
     * Удаляет всех миньонов босса при его смерти.
     */
    private void removeAllMinions() {
        // Only tracked bow skeletons are removed. The list is cleared afterwards so that stale
        // UUIDs do not remain.
        for (UUID minionId : minions) {
            Entity minion = Bukkit.getEntity(minionId);
            if (minion != null && minion.isValid()) minion.remove();
        }
        minions.clear();
    }
    /**
     * Рисует линию частиц между двумя точками.
     */
    private void drawParticleLine(Location from, Location to, World world) {
        // The direction is normalized so that each loop step of i moves exactly i blocks along the
        // line. When both points coincide, length is 0 and the loop draws nothing.
        Vector direction = to.toVector().subtract(from.toVector());
        double length = direction.length();
        direction.normalize();

        // One soul particle every 0.3 blocks. For example, a 3-block line gets points at 0, 0.3,
        // up to 2.7, which is 10 particles.
        for (double i = 0; i < length; i += 0.3) {
            Location point = from.clone().add(direction.clone().multiply(i));
            world.spawnParticle(Particle.SOUL, point, 1, 0, 0, 0, 0);
        }
    }
    /**
     * Возвращает случайное смещение для спавна.
     */
    private Vector randomOffset() {
        // x and z each fall in the range from -2 up to but not including 2. The y offset is 0, so
        // spawns stay at the boss's height.
        return new Vector(random.nextDouble() * 4.0 - 2.0, 0, random.nextDouble() * 4.0 - 2.0);
    }
}
