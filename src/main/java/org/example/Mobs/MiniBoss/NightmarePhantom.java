/*
 * Runs one night-only phantom mini-boss, from spawn to loot. The constructor spawns and tags a
 * 200-health phantom, starts two once-per-second loops (retargeting, abilities) and shows a boss
 * bar to the players online at that moment. The ability loop updates the bar, throws blindness
 * potions, fires timed screams and, below half health, summons minions, which it tracks so it can
 * remove them when the boss dies, becomes invalid or daytime begins. The two event handlers share
 * a per-player damage tally, built while the boss is hit and spent on its death to award
 * experience before dropping custom loot.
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
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Armor.NightSet;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

/**
 * Each instance owns exactly one boss entity; its event handlers ignore every other entity, so one
 * listener object is needed per boss.
 */
public class NightmarePhantom implements Listener {
    private Phantom phantom;
    private final Main plugin;
    private final BossBar bossBar;

    /**
     * One-shot flag so the half-health scream fires only once, even if the boss is healed above
     * 100 and drops again.
     */
    private boolean usedScream = false;

    /**
     * Both timers count runs of the once-per-second ability loop, so their thresholds are in
     * seconds.
     */
    private int screamTimer = 0;
    private int minionSummonTimer = 0;

    /**
     * Total final damage dealt directly by each player, keyed by player UUID and read on death to
     * scale experience.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * Minions keyed by entity UUID; they are removed together with the boss.
     */
    private final Map<UUID, Phantom> minions = new HashMap<>();
    private PlayerLevelManager playerLevelManager;

    /**
     * The boss is spawned before the loops start, because both loops read the phantom field from
     * their first run.
     */
    public NightmarePhantom(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        spawn(spawnLocation);
        startAbilities();
        startTargetingLoop();
        bossBar = Bukkit.createBossBar(ChatColor.DARK_PURPLE + "Кошмарный фантом", BarColor.PURPLE, BarStyle.SEGMENTED_10);
        bossBar.setVisible(true);
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
    }

    private void spawn(Location loc) {
        phantom = (Phantom) loc.getWorld().spawnEntity(loc, EntityType.PHANTOM);
        phantom.setCustomName(ChatColor.DARK_BLUE + "Кошмарный Фантом");
        phantom.setCustomNameVisible(true);
        phantom.getAttribute(Attribute.MAX_HEALTH).setBaseValue(200);
        phantom.setHealth(200);
        phantom.setSilent(true);
        phantom.setRemoveWhenFarAway(false);
        // Tags the entity under this plugin's namespace with the key as written, so other code can
        // recognise it through its persistent data.
        phantom.getPersistentDataContainer().set(new NamespacedKey(plugin, "twilight_warden"), PersistentDataType.INTEGER, 1);
    }
    /**
     * Retargets once a second, so the boss keeps switching to whoever is currently lowest on
     * health within 20 blocks.
     */
    private void startTargetingLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (phantom.isDead()) {
                    cancel();
                    return;
                }

                Player weakest = getWeakestPlayer(phantom.getLocation(), 20);
                // With no living player in range, the previous target is left unchanged.
                if (weakest != null) {
                    phantom.setTarget(weakest);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Linear scan for the smallest current health; on a tie the first player found wins, and null
     * comes back when no living online player is within the radius.
     */
    private Player getWeakestPlayer(Location from, double radius) {
        Player weakest = null;
        double lowestHealth = Double.MAX_VALUE;

        for (Player player : from.getWorld().getNearbyPlayers(from, radius)) {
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

    /**
     * Central boss tick: every second it checks whether to shut down, then runs the abilities in a
     * fixed order.
     */
    private void startAbilities() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Shutdown path for a boss that died or was removed: the bar is hidden and
                // surviving minions are despawned before the task stops.
                if (phantom == null || phantom.isDead() || !phantom.isValid()) {
                    bossBar.removeAll();

                    for (Phantom minion : minions.values()) {
                        if (minion != null && !minion.isDead()) {
                            minion.remove();
                        }
                    }
                    minions.clear();

                    cancel();
                    return;
                }

                // For example 150 of 200 health gives 0.75; the clamp keeps the bar from getting a
                // negative value.
                double progress = Math.max(0, phantom.getHealth() / phantom.getMaxHealth());
                bossBar.setProgress(progress);

                // Daytime check: with world time strictly between 0 and 12300 the boss and its
                // minions are removed without a death event, so no loot or experience is given.
                if (phantom.getWorld().getTime() > 0 && phantom.getWorld().getTime() < 12300) {
                    bossBar.removeAll();
                    phantom.remove();
                    for (Phantom minion : minions.values()) {
                        if (minion != null && !minion.isDead()) {
                            minion.remove();
                        }
                    }
                    minions.clear();
                    cancel();
                    return;
                }

                for (Player player : phantom.getWorld().getPlayers()) {
                    // Each player within 15 blocks has an independent 25% chance per second of
                    // being targeted by a potion.
                    if (player.getLocation().distance(phantom.getLocation()) <= 15 && Math.random() < 0.25) {
                        throwBlindnessPotion(player);
                    }
                }

                // Fires every 15 seconds regardless of health.
                screamTimer++;
                if (screamTimer >= 15) {
                    screamOfTerror();
                    screamTimer = 0;
                }

                // The first tick that sees health at or below 100 triggers the one-time scream of
                // oblivion.
                if (phantom.getHealth() <= 100 && !usedScream) {
                    usedScream = true;
                    screamOfOblivion();
                }

                // Below half health a minion wave comes every 20 seconds; healing above 100 resets
                // the count, so the next wave needs another full 20 seconds.
                if (phantom.getHealth() <= 100) {
                    minionSummonTimer++;
                    if (minionSummonTimer >= 20) {
                        summonMinions();
                        minionSummonTimer = 0;
                    }
                } else {
                    minionSummonTimer = 0;
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Spawns the potion at the boss and launches it straight at the player; the item meta decides
     * what the splash does on impact.
     */
    private void throwBlindnessPotion(Player player) {
        ThrownPotion potion = (ThrownPotion) phantom.getWorld().spawnEntity(phantom.getLocation(), EntityType.SPLASH_POTION);
        PotionMeta meta = (PotionMeta) Bukkit.getItemFactory().getItemMeta(Material.SPLASH_POTION);
        if (meta != null) {
            // 100 ticks is five seconds; amplifier 1 means level II blindness.
            meta.addCustomEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1), true);
            ItemStack potionItem = new ItemStack(Material.SPLASH_POTION);
            potionItem.setItemMeta(meta);
            potion.setItem(potionItem);
        }
        // Direction vector from boss to player, normalized and scaled to a speed of 0.6; the
        // potion is not aimed ahead of a moving target.
        potion.setVelocity(player.getLocation().toVector().subtract(phantom.getLocation().toVector()).normalize().multiply(0.6));
    }

    /**
     * Halves the health of every player within 40 blocks but never drops it below 1, so this
     * scream cannot kill: 18 becomes 9, while 1.5 becomes 0.75 and is raised to 1.
     */
    private void screamOfOblivion() {
        phantom.getWorld().playSound(phantom.getLocation(),
                Sound.ITEM_GOAT_HORN_SOUND_5, 2.0f, 0.5f);
        for (Player p : phantom.getWorld().getPlayers()) {
            if (p.getLocation().distance(phantom.getLocation()) <= 40) {
                double newHealth = p.getHealth() / 2;
                p.setHealth(Math.max(1, newHealth));
                p.sendMessage(ChatColor.DARK_PURPLE + "Вы ощущаете кошмары, ползущие по вашей спине.");
            }
        }
    }

    /**
     * Applies five seconds of Slowness II, Darkness and Wither II to every player within 40 blocks
     * in the boss's world.
     */
    private void screamOfTerror() {
        Bukkit.getLogger().info("Scream of Terror is called!");
        phantom.getWorld().playSound(phantom.getLocation(), Sound.ENTITY_PHANTOM_BITE, 2.0f, 0.5f);
        for (Player p : phantom.getWorld().getPlayers()) {
            if (p.getLocation().distance(phantom.getLocation()) <= 40) {
                Bukkit.getLogger().info("Affecting player: " + p.getName());
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0));
                p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1));
                p.sendMessage(ChatColor.LIGHT_PURPLE + "Вы чувствуете ужас от криков Фантома.");
            }
        }
    }

/**
 * Spawns a wave around the boss and registers each minion so shutdown can remove it.
 */
private void summonMinions() {
        // The random term truncates to 0, 1 or 2, so each wave has 2 to 4 minions.
        int minionsCount = 2 + (int)(Math.random() * 3);
        Location baseLocation = phantom.getLocation();
        for (int i = 0; i < minionsCount; i++) {
            // Offsets fall between -2 and 2 blocks on each horizontal axis, with height unchanged.
            double offsetX = (Math.random() - 0.5) * 4;
            double offsetZ = (Math.random() - 0.5) * 4;
            Location spawnLoc = baseLocation.clone().add(offsetX, 0, offsetZ);
            Phantom minion = (Phantom) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.PHANTOM);
            minion.setCustomName(ChatColor.GRAY + "Миньон фантома");
            minion.setCustomNameVisible(true);
            minion.setHealth(10);
            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(10);
            minion.setSilent(true);
            minion.setCanPickupItems(false);
            // Clearing the loot table stops minions dropping vanilla loot.
            minion.setLootTable(null);
            minions.put(minion.getUniqueId(), minion);
        }
    }

    /**
     * Only direct player hits count; a projectile hit has the projectile as damager and is not
     * tallied.
     */
    @EventHandler
    public void onPhHit(EntityDamageByEntityEvent event) {
        if (!event.getEntity().equals(phantom)) return;
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is taken after armor and other reductions, so the tally reflects actual
            // health removed.
            double damage = event.getFinalDamage();
            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }

    /**
     * The Phantom type check drops unrelated deaths early; only this instance's boss goes on to
     * rewards and loot.
     */
    @EventHandler
    public void onPhDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Phantom)) return;

        if (event.getEntity().equals(phantom)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);
                // Players offline at the moment of death get nothing, and their tally is still
                // discarded by the clear below.
                if (player != null && player.isOnline()) {
                    // Experience is twice the player's damage, rounded: 37.4 damage gives 74.8,
                    // rounded to 75.
                    int experience = (int) Math.round(damage * 2.0);
                    playerLevelManager.addExperience(player.getUniqueId(), experience);
                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " +
                            String.format("%.1f", damage) + " урона фантому и получили " +
                            experience + " опыта.");

                    Main.getInstance().getAdvancementManager()
                            .grantAdvancement(player, "mini_boss_first_kill");
                }
            }
            // Clearing the tally means a repeated death event for the same entity would award
            // nothing.
            damageMap.clear();

            // ===== ДРОП =====
            event.getDrops().clear();
            // Vanilla drops are cleared first so only the custom loot below is dropped.
            Random random = new Random();
            // книга
            if (random.nextDouble() <= 0.6){
                int minAmount = 1;
                int maxAmount = 3;
                // nextInt(3) plus 1 gives a stack of 1 to 3; the book roll succeeds about 60% of
                // the time.
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack tome = Books.createMysticBook();
                tome.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            }
            // душа
            if (random.nextDouble() <= 0.9){
                int minAmount = 1;
                int maxAmount = 3;
                // Same 1 to 3 stack, dropped in about 90% of kills from its own independent roll.
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack soul = Souls.createFlightSoul();
                soul.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), soul);
            }
            // мембрана фантома
            int minAmount = 12;
            int maxAmount = 16;
            // nextInt(5) plus 12 gives 12 to 16 membranes, dropped on every kill.
            int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
            ItemStack membrane = new ItemStack(Material.PHANTOM_MEMBRANE);
            membrane.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), membrane);
            // броня фантома
            int roll = random.nextInt(4);

            // The roll is 0 to 3, so every kill drops exactly one Night armor piece, each with a
            // one-in-four chance.
            switch (roll) {
                case 0 -> {
                    ItemStack helmet = NightSet.nightHelmet();
                    event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), helmet);
                }
                case 1 -> {
                    ItemStack chestplate = NightSet.nightChestplate();
                    event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), chestplate);
                }
                case 2 -> {
                    ItemStack leggings = NightSet.nightLeggings();
                    event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), leggings);
                }
                case 3 -> {
                    ItemStack boots = NightSet.nightBoots();
                    event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), boots);
                }
            }

        }
    }
}
