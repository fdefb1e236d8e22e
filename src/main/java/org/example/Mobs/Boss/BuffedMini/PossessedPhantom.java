/*
 * Spawns a scaled-up 400-health phantom boss with a purple boss bar and a loot table, and runs it
 * with two one-second timers. One timer retargets it onto the lowest-health nearby player. The
 * other updates the bar, despawns the boss and its minions when it dies or day comes, fires a
 * one-time half-health scream, and rolls a 20% chance each second for one of four abilities. As a
 * Listener, it sums per-player damage from direct hits so the death handler can pay experience by
 * damage share and replace the drops.
 */
package org.example.Mobs.Boss.BuffedMini;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Armor.BetterNightSet;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class PossessedPhantom implements Listener {

    /**
     * Shared by the ability roller; the death handler makes its own Random.
     */
    Random random = new Random();
    private Phantom phantom;
    private final Main plugin;
    private final BossBar bossBar;
    /**
     * Set and cleared around each ability call within one tick, since every ability runs
     * synchronously.
     */
    private boolean isPerformingAbility = false;
    /**
     * Guards the half-health scream so it fires once per boss, even though health stays at or
     * below 200 on later ticks.
     */
    private boolean usedScream = false;
    /**
     * Accumulated final damage per player UUID, filled by onPhHit and read and cleared on the
     * boss's death.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * Every summoned minion by UUID, so the ability timer can remove them all when the boss dies
     * or leaves at daybreak.
     */
    private final Map<UUID, Phantom> minions = new HashMap<>();
    private PlayerLevelManager playerLevelManager;


    /**
     * The timers are scheduled before bossBar is assigned; their bodies only read it when the
     * scheduler runs them. Only players online at this moment are added to the bar.
     */
    public PossessedPhantom(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        spawn(spawnLocation);
        startAbilities();
        startTargetingLoop();

        bossBar = Bukkit.createBossBar(ChatColor.DARK_PURPLE + "Одержимый Кошмарный фантом", BarColor.PURPLE, BarStyle.SEGMENTED_10);
        bossBar.setVisible(true);
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
    }

    private void spawn(Location loc) {
        phantom = (Phantom) loc.getWorld().spawnEntity(loc, EntityType.PHANTOM);
        phantom.setCustomName(ChatColor.DARK_BLUE + "Одержимый Кошмарный Фантом");
        phantom.setCustomNameVisible(true);

        // Max health is raised before setHealth(400), because health cannot be set above the
        // current maximum.
        phantom.getAttribute(Attribute.MAX_HEALTH).setBaseValue(400);
        phantom.setHealth(400);
        phantom.getAttribute(Attribute.SCALE).setBaseValue(2.0);
        phantom.getAttribute(Attribute.ARMOR).setBaseValue(2);
        phantom.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(10);

        phantom.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 1));
        phantom.setSilent(true);

        // Keeps the boss from despawning when players move away, so only the daytime check or
        // death removes it.
        phantom.setRemoveWhenFarAway(false);
    }

    /**
     * Every 20 ticks (one second), retargets onto the weakest player within 20 blocks. If none is
     * found, the previous target is left in place.
     */
    private void startTargetingLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (phantom.isDead()) {
                    cancel();
                    return;
                }

                Player target = getWeakestPlayer(phantom.getLocation(), 20);
                if (target != null) {
                    phantom.setTarget(target);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Linear scan keeping the strictly lowest health, so on a tie the first player the search
     * returns wins. Returns null when no living, online player is within radius.
     */
    private Player getWeakestPlayer(Location from, double radius) {
        Player weakest = null;
        double lowestHealth = Double.MAX_VALUE;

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

    private void startAbilities() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Covers death and also removal by other means; in both cases the bar is emptied
                // and living minions are despawned before the timer stops.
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

                // BossBar progress must stay within 0 to 1; for example, 150 of 400 health gives
                // 0.375.
                double progress = Math.max(0, phantom.getHealth() / phantom.getMaxHealth());
                bossBar.setProgress(progress);

                // The boss vanishes once daytime begins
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

                // 200 is half of the 400 max health set in spawn.
                if (phantom.getHealth() <= 200 && !usedScream) {
                    usedScream = true;
                    screamOfOblivion();
                }

                // At a 0.2 chance per one-second tick, an ability fires on average every five
                // seconds.
                if (!isPerformingAbility && random.nextDouble() < 0.2) {
                    performRandomAbility();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void performRandomAbility() {
        isPerformingAbility = true;

        // nextInt(4) yields 0 to 3 with equal odds, one per case below.
        int roll = random.nextInt(4);
        switch (roll) {
            case 0:
                screamOfTerror();
                break;
            case 1:
                summonMinions();
                break;
            case 2:
                screamOfStrength();
                break;
            case 3:
                throwBlindnessPotion();
                break;
        }

        isPerformingAbility = false;
    }

    private void throwBlindnessPotion() {

        // One meta instance is shared by every potion thrown this call. Re-adding BLINDNESS with
        // overwrite true replaces the effect instead of stacking it.
        PotionMeta meta = (PotionMeta) Bukkit.getItemFactory().getItemMeta(Material.SPLASH_POTION);

        for (Player player : HelpfulMethods.getPlayersInRadiusByLocation(phantom.getLocation(),10)){
        ThrownPotion potion = (ThrownPotion) phantom.getWorld().spawnEntity(phantom.getLocation(), EntityType.SPLASH_POTION);

        if (meta != null) {
            meta.addCustomEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0), true);
            ItemStack potionItem = new ItemStack(Material.SPLASH_POTION);
            potionItem.setItemMeta(meta);
            potion.setItem(potionItem);
        }

            // The direction vector from the boss to the player is normalized to length 1, then
            // scaled to speed 0.6.
            potion.setVelocity(player.getLocation().toVector().subtract(phantom.getLocation().toVector()).normalize().multiply(0.6));
        }
    }

    /**
     * Affects only players in the boss's world within 40 blocks. Health is halved but floored at
     * 1, so 15 becomes 7.5, while 1.5 would become 0.75 and is raised to 1. Each affected player
     * also loses 25 sanity.
     */
    private void screamOfOblivion() {
        phantom.getWorld().playSound(phantom.getLocation(), Sound.ITEM_GOAT_HORN_SOUND_5,2, 0.5f);

        for (Player p : phantom.getWorld().getPlayers()) {
            if (p.getLocation().distance(phantom.getLocation()) <= 40) {
                double newHealth = p.getHealth() / 2;
                p.setHealth(Math.max(1, newHealth));
                Main.getInstance().getSanitySystem().addSanity(p,-25);
                p.sendMessage(ChatColor.DARK_PURPLE + "Вы ощущаете кошмары, ползущие по вашей спине.");
            }
        }
    }

    /**
     * The buffs last 200 ticks, which is ten seconds. Amplifier 0 is level I. The sanity loss hits
     * every player in the world, with no distance check.
     */
    private void screamOfStrength() {
        phantom.getWorld().playSound(phantom.getLocation(), Sound.ITEM_GOAT_HORN_SOUND_7,2, 0.5f);

            phantom.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,200,0,true,true));
            phantom.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,200,0,true,true));

            for(Player p: phantom.getWorld().getPlayers()){
                Main.getInstance().getSanitySystem().addSanity(p, -5);
                p.sendMessage(ChatColor.DARK_PURPLE + "Фантом усиливает себя!");
            }
    }

    /**
     * Amplifier 1 means level II for slowness and wither. All three effects last 100 ticks, which
     * is five seconds, for players within 40 blocks.
     */
    private void screamOfTerror() {
        phantom.getWorld().playSound(phantom.getLocation(), Sound.ENTITY_PHANTOM_BITE,2, 0.5f);

        for (Player p : phantom.getWorld().getPlayers()) {
            if (p.getLocation().distance(phantom.getLocation()) <= 40) {
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0));
                p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1));
                Main.getInstance().getSanitySystem().addSanity(p, -5);
                p.sendMessage(ChatColor.LIGHT_PURPLE + "Вы чувствуете ужас от криков Фантома.");
                isPerformingAbility = false;
            }
        }
    }

    private void summonMinions() {
        // Math.random() * 3 truncates to 0, 1 or 2, so two to four minions spawn.
        int minionsCount = 2 + (int) (Math.random() * 3);
        Location baseLocation = phantom.getLocation();

        for (int i = 0; i < minionsCount; i++) {
            // Each offset lies in the range of -2 up to 2 blocks around the boss, at the boss's
            // height.
            double offsetX = (Math.random() - 0.5) * 4;
            double offsetZ = (Math.random() - 0.5) * 4;
            Location spawnLoc = baseLocation.clone().add(offsetX, 0, offsetZ);
            Phantom minion = (Phantom) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.PHANTOM);
            minion.setCustomName(ChatColor.GRAY + "Миньон фантома");
            minion.setCustomNameVisible(true);

            // Health is set to 10 while the vanilla maximum is still higher. Max health is then
            // lowered to match.
            minion.setHealth(10.0);
            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(10.0);
            minion.setSilent(true);
            minion.setCanPickupItems(false);
            minion.setLootTable(null);
            // Minions are only tracked, not scaled or credited in damageMap. Their deaths do not
            // trigger the boss loot, because onPhDeath compares against the boss entity.
            minions.put(minion.getUniqueId(), minion);
        }

        isPerformingAbility = false;
    }

    /**
     * Counts only hits whose damager is the player entity itself. Projectile hits report the
     * projectile as damager and are not recorded. Final damage is taken after armor and effects.
     */
    @EventHandler
    public void onPhHit(EntityDamageByEntityEvent event) {

        if (!event.getEntity().equals(phantom)) return;

        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            double damage = event.getFinalDamage();

            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }
    }

    @EventHandler
    public void onPhDeath(EntityDeathEvent event) {

        // Minions are phantoms as well, so the equality check below separates the boss from them.
        if (!(event.getEntity() instanceof Phantom)) return;

        if (event.getEntity().equals(phantom)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();

            // Damagers who are offline at death get neither experience nor the advancement, and
            // their entries are discarded by the clear below.
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);

                if (player != null && player.isOnline()) {
                    // Experience is twice the damage dealt, rounded; for example, 37.4 damage
                    // gives 74.8, which rounds to 75.
                    int experience = (int) Math.round(damage * 2.0);
                    playerLevelManager.addExperience(player.getUniqueId(), experience);

                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) + " урона фантому и получили " + experience + " опыта.");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "boss_first_kill");
                }
            }

            damageMap.clear();
            // Vanilla drops are removed before the custom loot is dropped.
            event.getDrops().clear();

            Random random = new Random();

            int minAmount = 2;
            int maxAmount = 4;
            // nextInt(max - min + 1) + min is inclusive at both ends, so this gives 2 to 4 books.
            int amount = random.nextInt((maxAmount - minAmount) + 1) + minAmount;

            ItemStack tome = Books.createMysticBook();
            tome.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);

            minAmount = 3;
            maxAmount = 6;
            amount = random.nextInt((maxAmount - minAmount) + 1) + minAmount;

            ItemStack soul = Souls.createFlightSoul();
            soul.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), soul);

            minAmount = 12;
            maxAmount = 16;
            amount = random.nextInt((maxAmount - minAmount) + 1) + minAmount;

            ItemStack membrane = new ItemStack(Material.PHANTOM_MEMBRANE);
            membrane.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), membrane);

            // The 40% chance times a 1-in-4 roll gives each armor piece a 10% chance per kill. At
            // most one piece drops.
            if (random.nextDouble() <= 0.40) {

                int roll = random.nextInt(4);
                switch (roll){
                    case 0:
                        ItemStack helmet = BetterNightSet.nightHelmet();
                        event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), helmet);
                        break;
                    case 1:
                        ItemStack chestplate = BetterNightSet.nightChestplate();
                        event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), chestplate);
                        break;
                    case 2:
                        ItemStack leggings = BetterNightSet.nightLeggings();
                        event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), leggings);
                        break;
                    case 3:
                        ItemStack boots = BetterNightSet.nightBoots();
                        event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), boots);
                        break;
                }
            }
        }
    }
}
