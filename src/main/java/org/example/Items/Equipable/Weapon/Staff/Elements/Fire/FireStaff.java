/*
 * Builds and runs a fire staff item: a command hands out a tagged golden shovel, and holding it
 * while sneaking fills a charge bar and then fires flame-trailed snowballs until the player stops
 * sneaking or the staff overheats. Sneak-right-clicking a block with it sets off an area fire
 * attack, limited by its own cooldown. Per-player maps keyed by UUID hold timestamps for charging,
 * overheating and that cooldown. Charging leads to startShooting, and both shooting to the limit
 * and the area attack end in overheatPlayer, which blocks further charging and area attacks for
 * COOLDOWN_TIME seconds.
 */
package org.example.Items.Equipable.Weapon.Staff.Elements.Fire;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

public class FireStaff implements Listener, CommandExecutor {
    private final Main plugin;
    private final NamespacedKey fireStaffKey;
    /**
     * Maps a player to the time charging began; having a key means charging or shooting is under
     * way, and the charge task stops once the key is gone.
     */
    private final Map<UUID, Long> chargingPlayers = new HashMap<>();
    /**
     * Maps a player to the time they overheated; isOverheated compares that time with
     * COOLDOWN_TIME, and the overheat bar task removes the entry when it finishes.
     */
    private final Map<UUID, Long> overheatPlayers = new HashMap<>();
    private final Map<UUID, Integer> shootingDuration = new HashMap<>();
    private final int CHARGE_TIME = 3;
    private final int MAX_SHOOTING_TIME = 10;
    /**
     * Overheat lock length in seconds, turned into milliseconds in isOverheated.
     */
    private final int COOLDOWN_TIME = 20;
    private final Map<UUID, Long> specialAttackCooldowns = new HashMap<>();
    /**
     * Area attack cooldown in seconds, measured from the time stored in specialAttackCooldowns.
     */
    private final int SPECIAL_ATTACK_COOLDOWN = 180;

    public FireStaff(Main plugin) {
        this.plugin = plugin;
        this.fireStaffKey = new NamespacedKey(plugin, "fire_staff");
    }

    public ItemStack createFireStaff() {
        ItemStack item = new ItemStack(Material.GOLDEN_SHOVEL);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "Огненный посох!");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Способен направлять огонь по вашему желанию.",
                ChatColor.GOLD + "Посох."));

        // This BYTE tag is what isFireStaff checks, so a golden shovel only counts as the staff if
        // it carries it.
        meta.getPersistentDataContainer().set(fireStaffKey, PersistentDataType.BYTE, (byte)1);
        item.setItemMeta(meta);

        return item;
    }
    @EventHandler
    public void onPlayerHoldItem(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Clears charge and shooting state when the newly selected slot is empty or holds a fire
        // staff; the charge task notices the missing map entry on its next tick and stops.
        if (player.getInventory().getItem(event.getNewSlot()) == null || isFireStaff(player.getInventory().getItem(event.getNewSlot()))) {
            chargingPlayers.remove(playerId);
            resetShootingState(player);
        }
    }
    @EventHandler
    public void onShift(PlayerToggleSneakEvent event){
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        ItemStack item = player.getInventory().getItemInMainHand();

        if(!isFireStaff(item)) return;

        if(isOverheated(player)){
            player.sendActionBar(ChatColor.RED + "Посох перегрелся! Подождите...");
            return;
        }

        if(event.isSneaking()){
            // The check keeps a second sneak press from starting another charge task and bar for
            // the same player.
            if(!chargingPlayers.containsKey(playerId)) {
                chargingPlayers.put(playerId, System.currentTimeMillis());

                BossBar chargeBar = Bukkit.createBossBar(ChatColor.GOLD + "Зарядка", BarColor.YELLOW, BarStyle.SOLID, new BarFlag[0]);
                chargeBar.addPlayer(player);
                chargeBar.setVisible(true);

                // Runs every tick, adding 0.05 each time, so the bar fills in roughly twenty
                // ticks; stopping the sneak or losing the map entry hides the bar and ends the
                // task.
                new BukkitRunnable() {
                    double progress = 0;
                    @Override
                    public void run() {
                        if (!player.isSneaking() || !chargingPlayers.containsKey(playerId)) {
                            chargeBar.removeAll();
                            cancel();
                            return;
                        }
                        progress += 0.05;
                        // Clamped because repeated floating-point addition can go just past 1.0,
                        // and the boss bar only accepts values from 0 to 1.
                        if (progress > 1.0) progress = 1.0;
                        chargeBar.setProgress(progress);
                        player.getWorld().spawnParticle(Particle.FLAME,
                                player.getLocation().add(0, 1, 0), 5, 0.3, 0.3, 0.3, 0.05);

                        if (progress >= 1.0) {
                            chargeBar.removeAll();
                            // When charging completes, shooting takes over, and this task cancels
                            // so it never calls startShooting twice.
                            startShooting(player);
                            cancel();
                        }
                    }
                }.runTaskTimer(plugin, 0L, 1L);
                }
        }else {
            // Releasing sneak clears the entry, which the running charge task reads as a cancel on
            // its next tick.
            if (chargingPlayers.containsKey(playerId)) {
                chargingPlayers.remove(playerId);
                player.sendActionBar(ChatColor.RED + "Зарядка отменена");
            }
        }
    }
    @EventHandler
    public void onBlockClick(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getPlayer().isSneaking()) {
            Player player = event.getPlayer();
            ItemStack item = player.getInventory().getItemInMainHand();

            // Leaving right away keeps the event intact for every other item; it is only cancelled
            // for the staff, so the clicked block is not used as a shovel would use it.
            if (!isFireStaff(item) || !item.equals(player.getInventory().getItemInMainHand())) return;

            event.setCancelled(true);

            if (isOverheated(player)) {
                player.sendActionBar(ChatColor.RED + "Посох перегрелся! Подождите...");
                return;
            }

            specialFireAttack(player, event.getClickedBlock().getLocation());
        }
    }

    @EventHandler
    public void onFireHit(ProjectileHitEvent event){
        if(event.getEntity() instanceof Snowball fire){
            if(fire.getShooter() instanceof Player player){
                // Only snowballs tagged by shootFireball carry an INTEGER value under this key;
                // other snowballs, including ones thrown by players, pass through unchanged.
                if(!fire.getPersistentDataContainer().has(fireStaffKey, PersistentDataType.INTEGER)) return;

                if(event.getHitEntity() instanceof LivingEntity target){
                    double damage = 6.0;
                    target.damage(damage, player);
                    target.setFireTicks(60);

                    target.getWorld().spawnParticle(Particle.CLOUD, target.getLocation(), 15, 0.5, 0.5, 0.5, 0.1);
                    target.getWorld().playSound(target.getLocation(), Sound.BLOCK_LAVA_AMBIENT, 1.0f, 1.5f);

                    // Removing the tag after the hit stops this same projectile from being counted
                    // as a staff shot again.
                    fire.getPersistentDataContainer().remove(fireStaffKey);
                }
            }
        }
    }

    private void startShooting(Player player){
        UUID playerId = player.getUniqueId();
        // Timed in ticks: a fireball goes out whenever ticks is a multiple of 10 (two per second),
        // and the heat bar updates on multiples of 20, one bar step per second.
        shootingDuration.put(playerId, 0);

        BossBar shootBar = Bukkit.createBossBar(
                ChatColor.GOLD + "Температура оружия",
                BarColor.RED, BarStyle.SOLID, new BarFlag[0]);
        shootBar.addPlayer(player);
        shootBar.setVisible(true);
        shootBar.setProgress(0.0);

        new BukkitRunnable() {
            int ticks = 0;
            int shotCount = 0;

            @Override
            public void run() {
                // Ends shooting quietly without overheating if the player stops sneaking, switches
                // away from the staff, or is already overheated.
                if (!player.isSneaking() || !isFireStaff(player.getInventory().getItemInMainHand()) || isOverheated(player)) {
                    shootBar.removeAll();
                    resetShootingState(player);
                    cancel();
                    return;
                }

                if (ticks % 10 == 0) {
                    shootFireball(player);
                    shotCount++;
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.8f);
                    player.spawnParticle(Particle.FLAME, player.getEyeLocation(), 15, 0.3, 0.3, 0.3, 0.05);
                }

                // For example, at ticks 200, seconds is 10 and equals MAX_SHOOTING_TIME, so the
                // bar is full and the player overheats. The shot at tick 200 fires first, giving
                // 21 shots in a full burst.
                if (ticks % 20 == 0) {
                    int seconds = ticks / 20;
                    shootingDuration.put(playerId, seconds);
                    double progress = seconds / (double) MAX_SHOOTING_TIME;
                    shootBar.setProgress(progress);
                    if (seconds >= MAX_SHOOTING_TIME) {
                        overheatPlayer(player);
                        resetShootingState(player);
                        shootBar.removeAll();
                        cancel();
                        return;
                    }
                }
                // Incremented last, so the very first run, at ticks 0, both fires and sets the bar
                // to 0.
                ticks++;
            }
            private void shootFireball(Player player) {
                Snowball fireball = player.launchProjectile(Snowball.class);
                // Replaces the launch velocity with the facing direction scaled by 2.5, so every
                // shot flies at the same speed.
                fireball.setVelocity(player.getLocation().getDirection().multiply(2.5));
                fireball.getPersistentDataContainer().set(fireStaffKey, PersistentDataType.INTEGER, 1);

                // A trail task for each fireball that draws particles every tick and cancels once
                // the projectile is no longer valid, for example after it hits something.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!fireball.isValid()) {
                            cancel();
                            return;
                        }
                        fireball.getWorld().spawnParticle(Particle.FLAME, fireball.getLocation(), 15, 0.2, 0.2, 0.2, 0.05);
                        fireball.getWorld().spawnParticle(Particle.LAVA, fireball.getLocation(), 3, 0.1, 0.1, 0.1, 0.0);
                    }
                }.runTaskTimer(plugin, 0L, 1L);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void specialFireAttack(Player player, Location center) {
        UUID playerId = player.getUniqueId();

        if (specialAttackCooldowns.containsKey(playerId)) {
            // Rounded up to whole seconds, so any time left blocks the attack.
            long secondsLeft = (specialAttackCooldowns.get(playerId) + SPECIAL_ATTACK_COOLDOWN * 1000L - System.currentTimeMillis() + 999) / 1000L;
            // Example: with 179,500 ms gone, (180,000 − 179,500 + 999) / 1000 gives 1, so the
            // attack is refused and the message shows "1 сек"; at exactly 180,000 ms the result is
            // 0 and the attack goes ahead.
            if (secondsLeft > 0) {
                player.sendActionBar(ChatColor.RED + "Способность перезаряжается: " + secondsLeft + " сек");
                return;
            }
        }
        // The cooldown starts as soon as the attack is allowed, before any of its effects run.
        specialAttackCooldowns.put(playerId, System.currentTimeMillis());

        player.getWorld().playSound(center, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.5f, 0.8f);

        // Five expanding rings with radii 1.0, 1.5, 2.0, 2.5 and 3.0 appear 0, 2, 4, 6 and 8 ticks
        // later, each made of 16 points spaced π/8 apart.
        for (int i = 0; i < 5; i++) {
            double radius = 1.0 + i * 0.5;
            new BukkitRunnable() {
                @Override
                public void run() {
                    for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 8) {
                        Location particleLoc = center.clone().add(
                                radius * Math.cos(angle), 0.5, radius * Math.sin(angle));
                        player.getWorld().spawnParticle(Particle.FLAME, particleLoc, 3);
                    }
                }
            }.runTaskLater(plugin, i * 2);
        }

        Random random = new Random();
        for (int i = 0; i < 7; i++) {
            // Offsets run from −15 to 14 on both x and z, so up to seven fires land in a roughly
            // 30-block square around the clicked block.
            Location fireLoc = center.clone().add(random.nextInt(30) - 15, 0, random.nextInt(30) - 15);
            // Fire goes into the air block just above the highest block
            fireLoc = fireLoc.getWorld().getHighestBlockAt(fireLoc).getLocation().add(0, 1, 0);

            // Fire is only placed on air resting on a solid block, so some of the seven tries may
            // place nothing.
            if (fireLoc.getBlock().getType().isAir() && fireLoc.getBlock().getRelative(BlockFace.DOWN).getType().isSolid()) {
                fireLoc.getBlock().setType(Material.FIRE);
            }
        }

        // Scans every living entity in the world and hits those within 15 blocks of the clicked
        // block, leaving out the caster: instant damage with amplifier 1 and 100 ticks of burning.
        for (LivingEntity entity : center.getWorld().getLivingEntities()) {
            if (entity.getLocation().distance(center) <= 15 && !entity.equals(player)) {
                entity.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 1, false, false, true));
                entity.setFireTicks(100);

                entity.getWorld().spawnParticle(Particle.EXPLOSION, entity.getLocation(), 2, 0.5, 0.5, 0.5);
            }
        }
        // The area attack also overheats the caster, so it locks charging for the same 20 seconds
        // that shooting to the limit does.
        overheatPlayer(player);
    }

    private void overheatPlayer(Player player){
        UUID playerId = player.getUniqueId();
        overheatPlayers.put(playerId, System.currentTimeMillis());

        // Sets the player on fire for 200 ticks as part of overheating.
        player.setFireTicks(200);

        player.sendTitle(ChatColor.RED + "ПЕРЕГРЕВ!", ChatColor.YELLOW + "Оружие остывает...", 10, 70, 20);

        BossBar overheatBar = Bukkit.createBossBar(
                ChatColor.DARK_RED + "Перегрев", BarColor.BLUE, BarStyle.SOLID, new BarFlag[0]);
        overheatBar.addPlayer(player);
        overheatBar.setVisible(true);
        overheatBar.setProgress(1.0);

        // Starts after a 20-tick delay and runs every 20 ticks, taking 0.05 off each time, so the
        // bar empties in about 20 seconds, in step with COOLDOWN_TIME. Removing the map entry
        // elsewhere also ends it early.
        new BukkitRunnable() {
            double progress = 1.0;
            @Override
            public void run() {
                progress -= 0.05;
                if(progress < 0) progress = 0;
                overheatBar.setProgress(progress);

                // Removing the entry here closes the overheat state even if isOverheated's clock
                // comparison would still report it.
                if (progress <= 0.0 || !overheatPlayers.containsKey(playerId)) {
                    overheatBar.removeAll();
                    overheatPlayers.remove(playerId);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private boolean isOverheated(Player player){
        if(!overheatPlayers.containsKey(player.getUniqueId())) return false;
        long overheatTime = overheatPlayers.get(player.getUniqueId());
        // Still overheated while under COOLDOWN_TIME × 1000 ms have passed since overheatPlayer
        // recorded the time.
        return System.currentTimeMillis() - overheatTime < COOLDOWN_TIME * 1000L;
    }

    private void resetShootingState(Player player){
        UUID playerId = player.getUniqueId();
        shootingDuration.remove(playerId);
        chargingPlayers.remove(playerId);
    }

    private boolean isFireStaff(ItemStack item) {
        // Checks for the BYTE tag written by createFireStaff; a missing item, a different material
        // or absent metadata all return false.
        return item != null &&
                item.getType() == Material.GOLDEN_SHOVEL &&
                item.hasItemMeta() &&
                item.getItemMeta().getPersistentDataContainer().has(fireStaffKey, PersistentDataType.BYTE);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The label is compared, so this executor only hands out a staff when invoked as
        // "firestaff", and it returns true for every label.
        if (label.equalsIgnoreCase("firestaff")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Только игрок может получить посох огня.");
                return true;
            }
            // addItem returns the stacks that did not fit, and each one is dropped at the player's
            // feet, so a full inventory never loses the staff.
            for (ItemStack leftover : player.getInventory().addItem(createFireStaff()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            player.sendMessage(ChatColor.YELLOW + "Вы получили Посох огня.");
        }
        return true;
    }
}
