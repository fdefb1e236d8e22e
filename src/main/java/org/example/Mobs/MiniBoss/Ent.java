/*
 * Spawns and drives a bogged skeleton mini-boss with 250 health, a green boss bar and four timed
 * attacks, and reacts to hits, block breaks, player moves and its death through Bukkit event
 * handlers. The constructor spawns the entity and starts a once-per-second loop that updates the
 * bar, toggles resistance and fires the knockback, root, slime and vine attacks on nearby players.
 * Two attacks leave shared state behind: slimedPlayers drives the water wash-off and the delayed
 * poison, and activeVineTraps links each trapped player to a VineTrap that their block breaks
 * advance. Damage per player builds up in damageMap and becomes experience, plus a loot roll, when
 * the boss dies.
 */
package org.example.Mobs.MiniBoss;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Bogged;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.LeafsProtection;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.EntDefender;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class Ent implements Listener {
    /**
     * The spawned boss; the hit and death handlers ignore every entity other than this one.
     */
    private final LivingEntity ent;
    private final Main plugin;
    private final Location spawnLocation;
    private boolean isAggro = false;
    /**
     * Millisecond timestamps of each attack's last use, shared by all players; starting at 0 makes
     * every attack ready on the first tick with a player nearby.
     */
    private long lastRootAttackTime = 0;
    private long lastVineAttackTime = 0;
    private long lastKnockbackAttackTime = 0;
    private long lastSlimeAttackTime = 0;
    private PlayerLevelManager playerLevelManager;
    private final BossBar bossBar;
    /**
     * Keyed by player UUID, at most one trap per player; an entry is removed when its trap
     * finishes, by breaking or by timeout.
     */
    private final Map<UUID, VineTrap> activeVineTraps = new HashMap<>();
    /**
     * Sum of final damage per player UUID from direct player hits, read and cleared on death.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();
    /**
     * Players currently wearing the slime helmet; membership lets the move handler wash it off and
     * decides whether the delayed poison fires.
     */
    private final Set<UUID> slimedPlayers = new HashSet<>();

    public Ent(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;
        this.ent = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.BOGGED);
        ent.setCustomName("§2§lЭнт");
        ent.setCustomNameVisible(true);

        // Set maximum health
        if (ent.getAttribute(Attribute.MAX_HEALTH) != null) {
            // The base value is set before the health because Bukkit rejects a health above the
            // current maximum.
            ent.getAttribute(Attribute.MAX_HEALTH).setBaseValue(250.0);
            ent.setHealth(250.0);
        }

        ent.setGravity(true);
        ent.setAI(true);
        ent.setRemoveWhenFarAway(false);
        ent.setSilent(true);
        ent.setCanPickupItems(false);

        // Give the Ent a weapon
        ent.getEquipment().setItemInMainHand(new ItemStack(Material.STONE_SWORD));
        // A zero drop chance keeps the sword out of the death drops.
        ent.getEquipment().setItemInMainHandDropChance(0.0f);

        // Give it a green helmet
        giveGreenHelmet();

        // Create boss bar
        this.bossBar = Bukkit.createBossBar("§2§lЭнт", BarColor.GREEN, BarStyle.SOLID);
        // Only players online at spawn time are added, so players who join later do not see the
        // bar.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        // Start combat behavior
        startBehaviorLoop();
    }

    /**
     * The cast holds because a leather helmet's meta is LeatherArmorMeta; the helmet has a zero
     * drop chance like the sword.
     */
    private void giveGreenHelmet() {
        ItemStack greenHelmet = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta meta = (LeatherArmorMeta) greenHelmet.getItemMeta();
        meta.setColor(Color.fromRGB(0x228B22)); // Forest green color
        meta.setDisplayName("§aЛиства энта");
        greenHelmet.setItemMeta(meta);
        ent.getEquipment().setHelmet(greenHelmet);
        ent.getEquipment().setHelmetDropChance(0.0f);
    }

    /**
     * Runs every 20 ticks, starting at once; it hides the bar and cancels itself once the boss is
     * dead or no longer valid, so the task does not outlive the entity.
     */
    private void startBehaviorLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (ent.isDead() || !ent.isValid()) {
                    bossBar.removeAll();
                    this.cancel();
                    return;
                }

                // Update boss bar
                double health = ent.getHealth();
                // Progress uses the base value the constructor set to 250, so 125 health shows a
                // half-full bar.
                double maxHealth = ent.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
                bossBar.setProgress(health / maxHealth);

                // Apply resistance when below 30% health
                if (health / maxHealth < 0.3) {
                    // Below 30% of 250, meaning under 75 health, a 60-tick resistance is added
                    // again whenever it has lapsed; at exactly 75 the ratio is 0.3 and the effect
                    // is removed.
                    if (!ent.hasPotionEffect(PotionEffectType.RESISTANCE)) {
                        ent.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 0, true, false, false));
                    }
                } else {
                    ent.removePotionEffect(PotionEffectType.RESISTANCE);
                }

                long now = System.currentTimeMillis();
                // Players within 20 blocks of the boss are the candidates for every attack this
                // tick.
                Collection<? extends Player> nearbyPlayers = ent.getWorld().getNearbyPlayers(ent.getLocation(), 20.0);

                if (nearbyPlayers.isEmpty()) {
                    isAggro = false;
                    return;
                }

                // Cooldowns are checked per player but stored once, so the first qualifying player
                // in the loop takes the attack and the new timestamp blocks the rest; each attack
                // lands on at most one player per cooldown.
                for (Player target : nearbyPlayers) {
                    // Knockback attack
                    if (now - lastKnockbackAttackTime >= 10000 &&
                            ent.getLocation().distance(target.getLocation()) < 3) {
                        // Points from the boss to the player, scaled to length 1.5, with Y then
                        // replaced by 0.5 for lift; a target farther than 3 blocks does not use up
                        // this cooldown, so a closer player later in the loop can still be hit.
                        Vector knockback = target.getLocation().toVector()
                                .subtract(ent.getLocation().toVector())
                                .normalize()
                                .multiply(1.5);
                        knockback.setY(0.5);
                        target.setVelocity(knockback);
                        target.damage(4, ent);
                        target.sendMessage(ChatColor.DARK_GREEN + "Энт отбрасывает вас лозой!");
                        lastKnockbackAttackTime = now;
                    }

                    // Root attack
                    if (now - lastRootAttackTime >= 10000) {
                        rootAttack(target);
                        lastRootAttackTime = now;
                    }

                    // Slime attack
                    if (now - lastSlimeAttackTime >= 20000) {
                        slimeAttack(target);
                        lastSlimeAttackTime = now;
                    }

                    // Vine attack
                    if (now - lastVineAttackTime >= 15000) {
                        // If the player is already trapped, vineAttack returns early, but the
                        // 15-second cooldown is still used up.
                        vineAttack(target);
                        lastVineAttackTime = now;
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    /**
     * Only direct hits are counted, because for a projectile the damager is the projectile and not
     * the player.
     */
    @EventHandler
    public void onEntHit(EntityDamageByEntityEvent event) {
        if (!event.getEntity().equals(ent)) return;

        // Track player damage for experience
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is taken after armor and effects such as the boss's own resistance, so
            // hits below 30% health count for less.
            double damage = event.getFinalDamage();
            damageMap.put(player.getUniqueId(),
                    damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }

        // Set to aggro mode when hit
        if (!isAggro) {
            isAggro = true;
        }

        // Extra damage when on fire
        if (ent.getFireTicks() > 0) {
            // While burning, the boss takes a separate extra hit of 1.2 times the raw damage, so a
            // 5-damage hit adds 6 more; this extra hit has no damager and does not enter
            // damageMap.
            ent.damage(event.getDamage() * 1.2);
        }
    }

    /**
     * Only breaks by the trapped player count, so leaves broken by someone else are not recorded
     * and that trap ends by timeout; the event is not cancelled, so the block really breaks.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        VineTrap trap = activeVineTraps.get(player.getUniqueId());
        if (trap != null && trap.isTrapBlock(event.getBlock())) {
            trap.markBlockBroken(event.getBlock());
            if (trap.allBlocksBroken()) {
                trap.finishTrap();
                activeVineTraps.remove(player.getUniqueId());
            }
        }
    }

    @EventHandler
    public void onEntDeath(EntityDeathEvent event) {
        // Any bogged death passes this filter; the equals check below limits the rewards to this
        // boss.
        if (!(event.getEntity() instanceof Bogged)) {
            return;
        }
        if (event.getEntity().equals(ent)) {
            // Total damage dealt (currently unused)
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();

            // Distribute experience based on damage dealt
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                Double damage = entry.getValue();
                Player player = Bukkit.getPlayer(playerId);

                // Players who are offline at the boss's death get nothing, and the clear below
                // drops their entries.
                if (player != null && player.isOnline()) {
                    // Calculate experience proportional to damage dealt
                    int experience = (int) Math.round(damage * 2);
                    // Experience is twice the damage, rounded: 37.4 damage gives 74.8, which
                    // rounds to 75.
                    playerLevelManager.addExperience(player.getUniqueId(), experience);

                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " +
                            String.format("%.1f", damage) + " урона энту и получили " + experience + " опыта.");

                    // The advancement and the nature_ring recipe go to every online contributor on
                    // every kill.
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "mini_boss_first_kill"); // Grant "mini_boss_first_kill" advancement
                    // Discover the Nature Ring recipe
                    NamespacedKey key = new NamespacedKey(Main.getInstance(), "nature_ring");
                    player.discoverRecipe(key);
                }
            }

            // Clear damage map after awarding experience
            damageMap.clear();
            // Vanilla drops are discarded; everything below is a custom loot roll that uses one
            // shared Random.
            event.getDrops().clear();

            Random random = new Random();
            if (random.nextDouble() <= 0.8) {
                int minAmount = 1, maxAmount = 3;
                // nextInt(3) + 1 gives 1 to 3 books, dropped on an 80% roll.
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack tome = Books.createMysticBook();
                tome.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            }
            if (random.nextDouble() <= 0.9) {
                int minAmount = 5, maxAmount = 12;
                int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
                ItemStack apples = new ItemStack(Material.APPLE);
                apples.setAmount(amount);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), apples);
            }

            // A 25% roll, then a 70/30 split between level 1 and level 2, so a level-2 book drops
            // on 7.5% of kills.
            if (random.nextDouble() <= 0.25) {
                Random ran = new Random();
                int value;
                if (ran.nextDouble() < 0.7) {
                    value = 1;
                } else {
                    value = 2;
                }
                LeafsProtection leafsProtectionInstance = new LeafsProtection(plugin);
                ItemStack tome = leafsProtectionInstance.createNatureBook(value);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), tome);
            }

            // The defender accessory drops on a separate 5% roll, independent of the other rolls.
            if (random.nextDouble() <= 0.05) {
                EntDefender entDefender = new EntDefender(plugin, new BeltItem(plugin));
                ItemStack defenderItem = entDefender.getItem();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), defenderItem);
            }

            // Drop nature souls, from 3 to 12
            int minAmount = 3, maxAmount = 12;
            // nextInt(10) + 3 gives 3 to 12 souls; this drop has no chance roll and happens on
            // every kill.
            int amount = random.nextInt(maxAmount - minAmount + 1) + minAmount;
            ItemStack natureSouls = Souls.createNatureSoul();
            natureSouls.setAmount(amount);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), natureSouls);
        }
    }


    /**
     * Fires on every move of every player, so the set lookup comes first and lets unslimed players
     * return at once.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!slimedPlayers.contains(player.getUniqueId())) return;

        Block block = player.getLocation().getBlock();
        // Only the block at the player's feet is checked, so the water must reach foot level; the
        // helmet slot is emptied whatever it holds, and all slowness is removed, not only the
        // slime's.
        if (block.getType() == Material.WATER || block.getType() == Material.BUBBLE_COLUMN) {
            player.getInventory().setHelmet(null);
            player.removePotionEffect(PotionEffectType.SLOWNESS);
            player.sendMessage(ChatColor.AQUA + "Вода смыла слизь с вашей головы.");
            // Leaving the set here stops the delayed poison task, which checks membership before
            // acting.
            slimedPlayers.remove(player.getUniqueId());
        }
    }

    /**
     * The player's own helmet is dropped on the ground at their feet, not kept in the inventory,
     * and a named slime block takes its slot.
     */
    private void slimeAttack(Player target) {
        // Remove existing helmet
        ItemStack oldHelmet = target.getInventory().getHelmet();
        if (oldHelmet != null && oldHelmet.getType() != Material.AIR) {
            target.getWorld().dropItemNaturally(target.getLocation(), oldHelmet);
            target.getInventory().setHelmet(null);
        }

        // Create slimy helmet
        ItemStack slime = new ItemStack(Material.SLIME_BLOCK);
        ItemMeta meta = slime.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "Липкий паразит");
            slime.setItemMeta(meta);
        }

        target.getInventory().setHelmet(slime);
        // Slowness III for 200 ticks, the same length as the delay before the poison.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 200, 2));
        target.sendMessage(ChatColor.GREEN + "Слизь обволакивает вашу голову!");
        slimedPlayers.add(target.getUniqueId());

        // Apply poison after 10 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                // After 200 ticks, only if water has not washed the slime off, the player gets
                // Poison II for 100 ticks and the slime helmet is removed.
                if (slimedPlayers.contains(target.getUniqueId())) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1));
                    target.sendMessage(ChatColor.DARK_GREEN + "Слизь впиталась в кожу! Вы отравлены!");
                    target.getInventory().setHelmet(null);
                    slimedPlayers.remove(target.getUniqueId());
                }
            }
        }.runTaskLater(plugin, 200);
    }

    private void rootAttack(Player target) {
        // Raised by 0.1 so the root particles appear just above the ground.
        Location loc = target.getLocation().add(0, 0.1, 0);
        loc.getWorld().spawnParticle(Particle.BLOCK_CRUMBLE, loc, 30, 0.3, 0.1, 0.3, Material.ROOTED_DIRT.createBlockData());
        target.damage(4, ent);
        target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0));
        target.sendMessage(ChatColor.DARK_GREEN + "Корни пронзают вас из земли!");
    }

    private void vineAttack(Player player) {
        // A player already held in a trap gets no second one.
        if (activeVineTraps.containsKey(player.getUniqueId())) return;

        VineTrap trap = new VineTrap(player);
        trap.spawnLeaves();
        activeVineTraps.put(player.getUniqueId(), trap);

        player.sendMessage(ChatColor.DARK_GREEN + "Лианы сплетают вас!");
        player.sendMessage(ChatColor.DARK_GREEN + "Сломайте их, чтобы защититься!");
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0));

        // After 100 ticks the trap is finished if it is still registered; the finished flag makes
        // a second finish harmless.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (activeVineTraps.containsKey(player.getUniqueId())) {
                    trap.finishTrap();
                    activeVineTraps.remove(player.getUniqueId());
                }
            }
        }.runTaskLater(plugin, 100);
    }

    /**
     * Up to six leaf blocks around the player at foot level, on air only. Their original materials are kept so
     * unbroken blocks can be restored.
     */
    private class VineTrap {
        private final Player player;
        private final List<Block> trapBlocks = new ArrayList<>();
        private final Map<Block, Material> originalMaterials = new HashMap<>();
        private final Set<Block> brokenBlocks = new HashSet<>();
        /**
         * Makes finishTrap run its restore and damage only once, whether the trap ends by breaking
         * or by timeout.
         */
        private boolean finished = false;

        public VineTrap(Player player) {
            this.player = player;
        }

        public void spawnLeaves() {
            // Leaves go into the neighbouring blocks at the player's foot level; the player's own
            // block is not used.
            Location base = player.getLocation().clone().add(0, 0, 0);
            // Six of the eight neighbours; the diagonals (1,-1) and (-1,1) are left out.
            int[][] offsets = {{1,0},{1,1},{0,1},{-1,0},{-1,-1},{0,-1}};
            for (int[] offset : offsets) {
                Location loc = base.clone().add(offset[0], 0, offset[1]);
                Block block = loc.getBlock();
                // Only air is overwritten, so remembering its material is enough.
                if (!block.getType().isAir()) continue;
                originalMaterials.put(block, block.getType());
                block.setType(Material.OAK_LEAVES);
                trapBlocks.add(block);
            }
        }

        public boolean isTrapBlock(Block block) {
            return trapBlocks.contains(block);
        }

        public void markBlockBroken(Block block) {
            brokenBlocks.add(block);
        }

        /**
         * With no trap blocks containsAll is true, so a trap that found no air around the player
         * counts as broken, and finishing it deals no damage.
         */
        public boolean allBlocksBroken() {
            return brokenBlocks.containsAll(trapBlocks);
        }

        public void finishTrap() {
            if (finished) return;
            finished = true;

            // Restore remaining blocks
            for (Block block : trapBlocks) {
                // Broken blocks are left as they are; each unbroken leaf goes back to the air type
                // stored for it.
                if (!brokenBlocks.contains(block)) {
                    block.setType(originalMaterials.getOrDefault(block, Material.AIR));
                }
            }

            // The player is only hurt if at least one leaf is still unbroken when the trap
            // finishes.
            if (!allBlocksBroken() && player.isOnline() && !player.isDead()) {
                // Damage the player up to three times for not breaking free
                new BukkitRunnable() {
                    // Deals 2 damage at ticks 0, 10 and 20, 6 in total, then cancels on the fourth
                    // run; it also stops early if the player leaves or dies.
                    int hits = 0;
                    @Override
                    public void run() {
                        if (hits >= 3 || !player.isOnline() || player.isDead()) {
                            this.cancel();
                            return;
                        }
                        player.damage(2, ent);
                        hits++;
                    }
                }.runTaskTimer(plugin, 0, 10);
            }
        }
    }

    /**
     * Returns the boss entity this instance spawned and tracks.
     */
    public LivingEntity getEntity() {
        return ent;
    }
}
