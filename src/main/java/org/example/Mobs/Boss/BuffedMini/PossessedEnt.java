/*
 * Spawns a 500-health Bogged mini-boss, shows its health on a boss bar and listens for hits, block
 * breaks and deaths to steer a fight. A once-per-second task updates the bar and toggles
 * resistance below half health. It also throws back players within 3 blocks at most every 16
 * seconds, and with 30% chance starts one of five abilities. The isPerformingAbility flag keeps a
 * new ability from starting until the running one resets it, often from a delayed task. Player
 * melee damage is summed per UUID in damageMap and turned into experience and loot on death. Vine
 * traps sit in activeVineTraps, keyed by player UUID, and are shared by vineAttack, the
 * block-break handler and a timed cleanup.
 */
package org.example.Mobs.Boss.BuffedMini;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.LeafsProtection;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.EntDefender;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.NatureBow;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.Books;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class PossessedEnt implements Listener {
    /**
     * Shared by the behavior loop, ability choice, minion offsets and target picking.
     */
    Random random = new Random();

    private final LivingEntity ent;
    private final Main plugin;
    private final Location spawnLocation;


    /**
     * Set true by any entity damaging the ent, and reset when the loop finds no players within 20
     * blocks.
     */
    private boolean isAggro = false;
    /**
     * Wall-clock milliseconds of the last knockback; starting at 0 makes the first knockback
     * available at once.
     */
    private long lastKnockbackAttackTime = 0;
    /**
     * Set by performRandomAbility and reset by each ability when it ends, either at once or from
     * its last scheduled task.
     */
    private boolean isPerformingAbility = false;

    private PlayerLevelManager playerLevelManager;



    private final BossBar bossBar;
    /**
     * At most one trap per player UUID; an entry is removed when the owner breaks every leaf or
     * when the 100-tick timeout in vineAttack fires.
     */
    private final Map<UUID, VineTrap> activeVineTraps = new HashMap<>();
    /**
     * A ring of oak leaves placed around one player; leaves the player does not break before the
     * trap ends are removed and cost them health.
     */
    private class VineTrap {
        private final Player player;
        private final List<Block> trapBlocks = new ArrayList<>();
        /**
         * Always records air, because only air blocks are replaced; finishTrap writes these values
         * back.
         */
        private final Map<Block, Material> originalMaterials = new HashMap<>();
        /**
         * Filled only by the trap owner's block breaks, through onBlockBreak.
         */
        private final Set<Block> brokenBlocks = new HashSet<>();
        /**
         * Guards finishTrap so the timeout and the last block break cannot restore blocks or start
         * the damage task twice.
         */
        private boolean finished = false;

        public VineTrap(Player player) {
            this.player = player;
        }

        public void spawnLeaves() {
            Location center = player.getLocation().clone().add(0, 1, 0);
            // Six of the eight neighbouring columns at body height; the (1,-1) and (-1,1) corners
            // stay open.
            int[][] offsets = { {1,0}, {1,1}, {0,1}, {-1,0}, {-1,-1}, {0,-1} };
            for (int[] offset : offsets) {
                Location loc = center.clone().add(offset[0], 0, offset[1]);
                Block block = loc.getBlock();
                // Only air is overwritten, so remembering its material is enough, and a block the
                // player breaks was air before.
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
         * If no neighbour was air, trapBlocks is empty and this is already true, so such a trap
         * ends without restoring anything or dealing damage.
         */
        public boolean allBlocksBroken() {
            return brokenBlocks.containsAll(trapBlocks);
        }

        public void finishTrap() {
            if (finished) return;
            finished = true;

            // Broken blocks are already air, so only the leaves still standing are put back to
            // their remembered material.
            for (Block block : trapBlocks) {
                if (!brokenBlocks.contains(block)) {
                    block.setType(originalMaterials.getOrDefault(block, org.bukkit.Material.AIR));
                }
            }
            // A trap with leaves left unbroken punishes an online, living player: the task runs
            // every 10 ticks, and hits counts 0, 1 and 2 for three hits of 2.0 before the fourth
            // run cancels.
            if (!allBlocksBroken() && player.isOnline() && !player.isDead()) {
                new BukkitRunnable() {
                    int hits = 0;
                    @Override
                    public void run() {
                        if (hits++ >= 3 || !player.isOnline() || player.isDead()) {
                            cancel();
                            return;
                        }
                        player.damage(2.0, ent);
                    }
                }.runTaskTimer(plugin, 0, 10);
            }
        }
    }

    /**
     * Total final melee damage per player UUID, summed in onEntHit and used once in onEntDeath,
     * which then clears it.
     */
    private final Map<UUID, Double> damageMap = new HashMap<>();

    public PossessedEnt(Location spawnLocation, Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.spawnLocation = spawnLocation;

        // The cast relies on spawnEntity returning the Bogged it spawned, which is a LivingEntity.
        ent = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, EntityType.BOGGED);

        ent.setCustomName("§2§lОдержимый Энт");
        ent.setCustomNameVisible(true);

        // Base and current health are both set, so the boss starts at full 500 of 500.
        if (ent.getAttribute(Attribute.MAX_HEALTH) != null) {
            ent.getAttribute(Attribute.MAX_HEALTH).setBaseValue(500);
            ent.setHealth(500);
        }

        ent.setGravity(true);
        ent.setAI(true);
        // Keeps the boss from despawning when no player is near, since the loop and the listeners
        // expect it to stay alive until killed.
        ent.setRemoveWhenFarAway(false);
        ent.setSilent(true);

        ent.setCanPickupItems(false);

        ent.getEquipment().setItemInMainHand(new ItemStack(Material.STONE_AXE));
        // A zero drop chance keeps the axe out of the death drops.
        ent.getEquipment().setItemInMainHandDropChance(0);

        giveGreenHelmet(ent);

        bossBar = Bukkit.createBossBar("§2§lОдержимый Энт", BarColor.GREEN, BarStyle.SOLID);
        // Only players online at spawn time are added; anyone joining later does not see the bar.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        startBehaviorLoop();
    }

    private void giveGreenHelmet(LivingEntity entity) {
        ItemStack greenHelmet = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta meta = (LeatherArmorMeta) greenHelmet.getItemMeta();
        // Dyes the leather helmet green; the same helmet is given to the boss and to each summoned
        // minion.
        meta.setColor(Color.fromRGB(34, 139, 34));
        meta.setDisplayName("§aЛиства энта");
        greenHelmet.setItemMeta(meta);
        entity.getEquipment().setHelmet(greenHelmet);
        entity.getEquipment().setHelmetDropChance(0);
    }

    /**
     * Runs every 20 ticks until the boss is dead or invalid, then removes the bar from all viewers
     * and stops itself.
     */
    private void startBehaviorLoop() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (ent.isDead() || !ent.isValid()) {
                    bossBar.removeAll();
                    cancel();
                    return;
                }

                double health = ent.getHealth();
                // The ratio uses the base value, e.g. 240 health of 500 gives progress 0.48, which
                // also turns on resistance below.
                double maxHealth = ent.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
                bossBar.setProgress(health / maxHealth);

                if (health / maxHealth < 0.5) {
                    if (!ent.hasPotionEffect(PotionEffectType.RESISTANCE)) {
                        // A 60-tick ambient effect with no particles or icon; it is only added
                        // when missing, so it lapses and is re-added while health stays below
                        // half.
                        ent.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 0, true, false, false));
                    }
                } else {
                    ent.removePotionEffect(PotionEffectType.RESISTANCE);
                }

                long now = System.currentTimeMillis();

                Collection<? extends Player> nearbyPlayers = ent.getWorld().getNearbyPlayers(ent.getLocation(), 20);
                // With nobody within 20 blocks, the tick ends here, so no knockback and no new
                // abilities start.
                if (nearbyPlayers.isEmpty()) {
                    isAggro = false;
                    return;
                }

                boolean knockedBack = false;
                for (Player target : nearbyPlayers) {
                    // The timestamp is only updated after the loop, so every player within 3
                    // blocks on the same tick is thrown and takes 8 damage.
                    if (now - lastKnockbackAttackTime >= 16000 &&
                            ent.getLocation().distance(target.getLocation()) < 3) {
                        // Example: a target 2 blocks east on level ground gives (2,0,0),
                        // normalized and scaled to (1.5,0,0), then Y is forced to give
                        // (1.5,1.5,0).
                        Vector knockback = target.getLocation().toVector().subtract(ent.getLocation().toVector());
                        if (knockback.lengthSquared() > 0) knockback.normalize().multiply(1.5); // same position: straight up
                        knockback.setY(1.5);
                        target.setVelocity(knockback);
                        target.damage(8.0, ent);
                        target.sendMessage(ChatColor.DARK_GREEN + "Энт отбрасывает вас лозой!");
                        knockedBack = true;
                    }
                }
                if (knockedBack) {
                    lastKnockbackAttackTime = now;
                }

                // Rolled once per second, so a new ability starts on about 30% of ticks while none
                // is running.
                if (!isPerformingAbility && random.nextDouble() < 0.30) {
                    performRandomAbility();
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private void performRandomAbility() {
        isPerformingAbility = true;

        // Each of the five abilities has an equal one-in-five chance.
        switch (random.nextInt(5)) {
            case 0: rootAttack(); break;
            case 1: minionsSummon(); break;
            case 2: groundSlamAttack(); break;
            case 3: vineAttack(); break;
            case 4: rootTakeAttack(); break;
        }
    }

    @EventHandler
    public void onEntHit(EntityDamageByEntityEvent event) {
        // Ignores damage to any entity except this boss.
        if (!event.getEntity().equals(ent)) return;
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is the amount after armor and effects, which is what is reflected or
            // recorded.
            double damage = event.getFinalDamage();


            // Reflects the blow back at the player without a source entity and cancels it, so the
            // boss takes nothing and the hit is not recorded.
            if (player.getItemInHand().getType() == Material.MACE) {
                player.damage(damage);
                event.setCancelled(true);
                player.sendMessage(ChatColor.DARK_RED + "Энт отбивает ваш удар!");
                return;
            }

            // Only direct player hits are counted; damage from a projectile has the projectile as
            // damager and is not recorded.
            damageMap.put(player.getUniqueId(), damageMap.getOrDefault(player.getUniqueId(), 0.0) + damage);
        }

        // Any damager, player or not, sets aggro.
        if (!isAggro) {
            isAggro = true;
        }

    }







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
        // Minions are Bogged too, so their deaths pass this check and stop at the equality test
        // below.
        if (!(event.getEntity() instanceof Bogged)) return;
        if (event.getEntity().equals(ent)) {
            double totalDamage = damageMap.values().stream().mapToDouble(Double::doubleValue).sum();

            // Начисляем опыт каждому игроку, пропорционально урону
            for (Map.Entry<UUID, Double> entry : damageMap.entrySet()) {
                UUID playerId = entry.getKey();
                double damage = entry.getValue();

                Player player = Bukkit.getPlayer(playerId);
                // Contributors who are offline at the moment of death get no experience,
                // advancement or recipe.
                if (player != null && player.isOnline()) {

                    // Начисляем опыт
                    int experience = (int) Math.round(damage * 5);
                    playerLevelManager.addExperience(player.getUniqueId(), experience);
                    player.sendMessage(ChatColor.GREEN + "Вы нанесли " + String.format("%.1f", damage) + " урона энту и получили " + experience + " опыта.");

                    // Granted to every online contributor, whatever their share.
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "boss_first_kill");

                    NamespacedKey ringRecipe = new NamespacedKey(Main.getInstance(), "nature_ring");
                    player.discoverRecipe(ringRecipe);
                }
            }

            damageMap.clear();
            // Vanilla drops are cleared so only the custom loot below falls.
            event.getDrops().clear();

            // A fresh local Random that hides the field for the loot rolls.
            Random random = new Random();
            int minAmountBooks = 2;
            int maxAmountBooks = 4;
            // nextInt(3) + 2 gives 2, 3 or 4 books inclusive; the apple and soul rolls use the
            // same form for 10 to 25 and 5 to 15.
            int amountBooks= random.nextInt(maxAmountBooks - minAmountBooks + 1) + minAmountBooks;
            ItemStack book = Books.createMysticBook();
            book.setAmount(amountBooks);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), book);

            int minAmountApple = 10;
            int maxAmountApple = 25;
            int amountApple= random.nextInt(maxAmountApple - minAmountApple + 1) + minAmountApple;
            ItemStack apple = new ItemStack(Material.APPLE);
            apple.setAmount(amountApple);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), apple);

            int minAmountSouls = 5;
            int maxAmountSouls = 15;
            int amountSouls = random.nextInt(maxAmountSouls - minAmountSouls + 1) + minAmountSouls;
            ItemStack souls = Souls.createNatureSoul();
            souls.setAmount(amountSouls);
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), souls);

            if (random.nextDouble() <= 0.25) { // шанс выпадения 25%
                EntDefender defender = new EntDefender(plugin, new BeltItem(plugin));
                ItemStack defenderItem = defender.getItem();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), defenderItem);
            }
            // Rolled apart from the accessory, so both items can drop together.
            if (random.nextDouble() <= 0.25) {
                LeafsProtection leafsProtectionInstance = new LeafsProtection(plugin);
                ItemStack natureBook = leafsProtectionInstance.createNatureBook(2);
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), natureBook);
            }

            // Its own 10% roll, apart from the two 25% drops above.
            if (random.nextDouble() <= 0.10) {
                NatureBow natureBow = new NatureBow(Main.getInstance());
                ItemStack Bow = natureBow.createNatureBow();
                event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), Bow);
            }

        }
    }


    /**
     * Hits every player within 20 blocks at once for 4 damage and 100 ticks of wither, then frees
     * the ability slot right away.
     */
    private void rootAttack() {
        for (Player target : getNearbyPlayers(20)) {
            Location loc = target.getLocation().add(0, 0.1, 0);

            loc.getWorld().spawnParticle(Particle.BLOCK_CRUMBLE, loc, 30, 0.3, 0.1, 0.3, Material.ROOTED_DIRT.createBlockData());

            target.damage(4.0, ent);
            target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0));
            target.sendMessage(ChatColor.DARK_GREEN + "Корни пронзают вас из земли!");
        }
        isPerformingAbility = false;
    }



    /**
     * Drains one random player within 30 blocks for 100 ticks: the beam task runs every 2 ticks,
     * and a separate task at tick 100 applies slowness and wither and frees the ability slot.
     */
    private void rootTakeAttack() {
        Player target = getRandomTarget(30);
        Player affectedPlayer = target;

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Stops once the counter reaches 100 or the boss dies.
                if (ticks >= 100 || ent == null || ent.isDead()) {
                    cancel();
                    return;
                }
                // While the target is invalid or dead, this run does nothing and the counter does
                // not advance.
                if (target == null || !target.isValid() || target.isDead()) {
                    return;
                }

                Location from = target.getLocation().clone().add(0, 0.5, 0);
                Location to = ent.getLocation().clone().add(0, 1.0, 0);
                drawParticleLine(from, to, target.getWorld());

                // ticks grows by 2 per run to match game ticks, so damage lands at 0, 20, 40, 60
                // and 80, five hits of 5.0 for 25 in total.
                if (ticks % 20 == 0) {
                    target.damage(5.0, ent);
                    target.sendMessage(ChatColor.DARK_GREEN + "Энт высасывает вашу жизненную энергию!");
                    target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
                    target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0);
                }
                ticks += 2;
            }
        }.runTaskTimer(plugin, 0, 2);

        new BukkitRunnable() {
            @Override
            public void run() {
                // Amplifier 2 is slowness III for 5 seconds.
                affectedPlayer.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 2));
                affectedPlayer.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0));
                isPerformingAbility = false;
            }
        }.runTaskLater(plugin, 100);

        target.sendMessage(ChatColor.DARK_GREEN + "Корни пронзают вас! Буквально!");
    }

    /**
     * Spawns three 10-health Bogged minions near a random player within 40 blocks; they are not
     * tracked, and the ability slot frees at once.
     */
    private void minionsSummon() {
        Player target = getRandomTarget(40);
        Location loc = target.getLocation();

        for (int i = 0; i < 3; i++) {
            EntityType type = EntityType.BOGGED;
            LivingEntity minion = (LivingEntity) loc.getWorld().spawnEntity(loc.clone().add(randomOffset()), type);
            // Clears whatever gear the spawn gave before equipping a wooden sword and the green
            // helmet.
            minion.getEquipment().clear();
            minion.getEquipment().setItemInMainHand(new ItemStack(Material.WOODEN_SWORD));
            giveGreenHelmet(minion);

            minion.getAttribute(Attribute.MAX_HEALTH).setBaseValue(10);
            minion.setHealth(10);
            minion.setCustomName(ChatColor.DARK_GREEN + "Дриада");
            minion.setCustomNameVisible(true);
        }

        target.sendMessage(ChatColor.DARK_GREEN + "Энт призывает приспешников!");
        isPerformingAbility = false;
    }

    /**
     * The slam center is fixed where the boss stands now, so all waves use it even if the boss
     * moves during the wind-up.
     */
    private void groundSlamAttack() {
        Location center = ent.getLocation();
        World world = center.getWorld();

        for (Player player : getNearbyPlayers(30)) {
            player.sendMessage(ChatColor.DARK_RED + "§lЭнт готовит массовую атаку! Бегите!");
        }

        world.playSound(center, Sound.ENTITY_RAVAGER_ROAR, 2.0f, 0.8f);

        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // Runs every tick; on the 61st run, about three seconds in, the wind-up ends and
                // the waves begin.
                if (ticks >= 60) {
                    cancel();
                    executeGroundSlam(center, world);
                    return;
                }

                if (ticks % 10 == 0) {
                    world.spawnParticle(Particle.SOUL_FIRE_FLAME,
                            center.clone().add(0, 1, 0),
                            20, 1, 0.5, 1, 0.05);
                    // Pitch rises with the wind-up, from 0.5 at tick 0 to about 1.33 at tick 50.
                    world.playSound(center, Sound.BLOCK_NOTE_BLOCK_BASEDRUM,
                            1.0f, 0.5f + (ticks / 60f));
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Sends five rings outward, one every 5 ticks, and frees the ability slot on the sixth run.
     */
    private void executeGroundSlam(Location center, World world) {
        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.7f);
        world.spawnParticle(Particle.EXPLOSION, center, 5, 1, 0, 1, 0);

        new BukkitRunnable() {
            int wave = 0;
            @Override
            public void run() {
                if (wave >= 5) {
                    isPerformingAbility = false;
                    cancel();
                    return;
                }

                spawnWaveParticles(center, wave);
                checkWavePlayers(center, wave);
                wave++;
            }
        }.runTaskTimer(plugin, 0, 5);
    }

    private void spawnWaveParticles(Location center, int waveNumber) {
        World world = center.getWorld();
        // Radius grows by 3 per wave: 2, 5, 8, 11 and 14 blocks.
        double radius = 2 + (waveNumber * 3);

        // Angle steps of π/16 draw the circle, and each point gets a column of particles up to 2
        // blocks high.
        for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 16) {
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location particleLoc = center.clone().add(x, 0.1, z);

            for (double y = 0; y < 2.0; y += 0.2) {
                Location loc = particleLoc.clone().add(0, y, 0);
                world.spawnParticle(Particle.HAPPY_VILLAGER, loc, 1, 0.1, 0, 0.1, 0);
                world.spawnParticle(Particle.FALLING_SPORE_BLOSSOM, loc, 1, 0.1, 0, 0.1, 0);
            }
        }

        // Pitch falls by 0.1 per wave, from 0.8 to 0.4.
        world.playSound(center, Sound.BLOCK_ROOTED_DIRT_STEP, 1.0f, 0.8f - (waveNumber * 0.1f));
    }

    private void checkWavePlayers(Location center, int waveNumber) {
        double radius = 2 + (waveNumber * 3);
        // Damage falls by 0.5 per wave: 12, 11.5, 11, 10.5 and 10.
        double damage = 12.0 - (waveNumber * 0.5);

        // Candidates are found within 30 blocks of the boss, but the ring test measures distance
        // from the fixed slam center.
        for (Player player : getNearbyPlayers(30)) {
            double distance = player.getLocation().distance(center);
            // Only players in a 2-block band around the ring are hit; wave 2 has radius 8, so
            // players 7 to 9 blocks away.
            if (distance >= radius - 1.0 && distance <= radius + 1.0) {
                Vector launch = player.getLocation().toVector()
                        .subtract(center.toVector())
                        .normalize();

                // Setting Y to 2.5 before scaling gives an outward speed of 1.5 and an upward
                // speed of 3.75.
                launch.setY(2.5);
                launch.multiply(1.5);

                player.setVelocity(launch);
                player.damage(damage, ent);
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 1));

                player.sendMessage(ChatColor.DARK_RED + "Волна земли подбрасывает вас вверх!");
                player.getWorld().spawnParticle(Particle.CLOUD,
                        player.getLocation().add(0, 1, 0),
                        10, 0.3, 0.5, 0.3, 0.05);
                player.getWorld().playSound(player.getLocation(),
                        Sound.ENTITY_PLAYER_ATTACK_SWEEP,
                        1.0f, 0.8f);
            }
        }
    }

    private Vector randomOffset() {
        // Each horizontal offset falls in [-2, 2), so minions land within 2 blocks of the target
        // on X and Z at the target's height.
        return new Vector(random.nextDouble() * 4 - 2, 0, random.nextDouble() * 4 - 2);
    }

    /**
     * Places particle pairs every 0.3 blocks from the target toward the boss, stopping short of
     * the far end.
     */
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
     * Compares squared distances to skip the square root; only players in the boss's world are
     * considered.
     */
    private List<Player> getNearbyPlayers(double radius) {
        return ent.getWorld().getPlayers().stream()
                .filter(p -> p.getLocation().distanceSquared(ent.getLocation()) <= radius * radius)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when nobody is in range; otherwise each nearby player has an equal chance.
     */
    private Player getRandomTarget(double radius) {
        List<Player> targets = getNearbyPlayers(radius);
        if (targets.isEmpty()) return null;
        return targets.get(random.nextInt(targets.size()));
    }

    /**
     * Traps a random player within 40 blocks in leaves and gives them 100 ticks to break them all
     * before the remaining leaves are removed and the damage task starts.
     */
    private void vineAttack() {
        Player target = getRandomTarget(40);
        // A player already trapped is not trapped again.
        if (activeVineTraps.containsKey(target.getUniqueId())) return;

        VineTrap trap = new VineTrap(target);
        trap.spawnLeaves();
        activeVineTraps.put(target.getUniqueId(), trap);
        target.sendMessage(ChatColor.DARK_GREEN + "Лианы сплетают вас!");
        target.sendMessage(ChatColor.DARK_GREEN + "Сломайте их, чтобы защититься!");
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0));
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the player broke every leaf, onBlockBreak already ended and removed the trap,
                // so only the ability slot is freed here.
                if (activeVineTraps.containsKey(target.getUniqueId())) {
                    trap.finishTrap();
                    activeVineTraps.remove(target.getUniqueId());
                }
                isPerformingAbility = false;
            }
        }.runTaskLater(plugin, 100);
    }

    /**
     * Exposes the spawned Bogged for code holding this boss instance.
     */
    public LivingEntity getEntity() {
        return ent;
    }
}
