/*
 * Defines a listener for a staff item, recognised as a diamond shovel tagged with a byte under the
 * "silence_staff" key, and two abilities bound to it. Starting to sneak with the staff in the main
 * hand begins a charge shown on a boss bar. When the charge is full, a sonic wave travels forward,
 * damaging and knocking back living entities. Sneaking and right-clicking a block teleports the
 * player behind the farthest living entity within 10 blocks and stuns everything around the
 * landing spot. Charges are tracked in chargingPlayers, and each ability keeps its own map of
 * last-use times checked against a 15-second cooldown.
 */
package org.example.Items.Equipable.Weapon.Staff.Elements.Sound;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Main;

public class SilentStaff implements Listener {

    private final Main plugin;
    private final NamespacedKey silenceStaffKey;
    /**
     * Maps a player to the millisecond time their current charge began; that value doubles as a
     * token, so a charge task only stays alive while the map still holds its own start time.
     */
    private final Map<UUID, Long> chargingPlayers = new HashMap<>();
    /**
     * Values are the time an ability was last used, not when it expires; isOnCooldown adds the
     * cooldown length when reading.
     */
    private final Map<UUID, Long> attackCooldowns = new HashMap<>();
    private final Map<UUID, Long> teleportCooldowns = new HashMap<>();

    private final int CHARGE_TIME = 5;
    /**
     * Cooldown lengths are in seconds and are converted to milliseconds wherever they are compared
     * with stored times.
     */
    private final int ATTACK_COOLDOWN = 15;
    private final int TELEPORT_COOLDOWN = 15;

    public SilentStaff(Main plugin) {
        this.plugin = plugin;
        this.silenceStaffKey = new NamespacedKey(plugin, "silence_staff");
    }

    /**
     * Detection in isSilenceStaff relies only on the material and the tagged byte, so renaming the
     * item or editing its lore does not stop it working, and an untagged diamond shovel never
     * counts.
     */
    public ItemStack createSilenceStaff() {
        ItemStack item = new ItemStack(Material.DIAMOND_SHOVEL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_BLUE + "Посох Тишины");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Заглушает все звуки, что вы только способны расслышать.",
                ChatColor.GOLD + "Посох."
        ));

        meta.getPersistentDataContainer().set(silenceStaffKey, PersistentDataType.BYTE, (byte)1);
        item.setItemMeta(meta);

        return item;
    }

    @EventHandler
    public void onPlayerHoldItem(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Moving to a slot that is empty or holds anything else drops the charge entry, and the
        // running charge task then sees the mismatch on its next tick and stops without firing.
        if (player.getInventory().getItem(event.getNewSlot()) == null ||
                !isSilenceStaff(player.getInventory().getItem(event.getNewSlot()))) {

            chargingPlayers.remove(playerId);
        }
    }

    @EventHandler
    public void onShift(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!isSilenceStaff(item)) return;

        // Only the start of sneaking begins a charge; releasing sneak does nothing, so a started
        // charge keeps running.
        if (event.isSneaking()) {
            startChargingAttack(player);
        }
    }

    @EventHandler
    public void onBlockClick(PlayerInteractEvent event) {
        // The player must already be sneaking when the click happens, and only clicks on a block
        // count, not clicks in the air.
        if(event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getPlayer().isSneaking()) {
            Player player = event.getPlayer();
            ItemStack item = player.getInventory().getItemInMainHand();
            if(!isSilenceStaff(item)) return;

            // Cancelling stops the normal block interaction the held shovel would otherwise
            // perform.
            event.setCancelled(true);
            useTeleportAbility(player);
            return;
        }
    }

    private void startChargingAttack(Player player) {
        final UUID playerId = player.getUniqueId();
        // The attack cooldown is set when the attack fires, so the 15 seconds count from release,
        // not from the start of the charge.
        if (isOnCooldown(playerId, "attack")) {
            player.sendActionBar(ChatColor.RED + "Перезарядка: " + getCooldownLeft(playerId, "attack") + "сек");
            return;
        }

        // Repeated sneaks during a charge are ignored, so only one charge task exists per player
        // at a time.
        if (chargingPlayers.containsKey(playerId)) return;
        // Removing with both key and startedAt, as both exits below do, clears only this charge's
        // entry and leaves a newer one untouched.
        final long startedAt = System.currentTimeMillis();
        chargingPlayers.put(playerId, startedAt);

        final BossBar chargeBar = Bukkit.createBossBar(
                ChatColor.DARK_PURPLE + "Зарядка удара",
                BarColor.PURPLE,
                BarStyle.SOLID
        );
        chargeBar.addPlayer(player);
        chargeBar.setVisible(true);

        // Runs every tick with no initial delay.
        new BukkitRunnable() {
            double progress = 0;

            @Override
            public void run() {
                // The charge ends without firing when the player leaves or their chargingPlayers
                // entry is gone or belongs to another charge, for example after switching away
                // from the staff. The bar is removed first so it does not stay on screen.
                if (!player.isOnline() || !Long.valueOf(startedAt).equals(chargingPlayers.get(playerId))) {
                    chargingPlayers.remove(playerId, startedAt);
                    chargeBar.removeAll();
                    cancel();
                    return;
                }

                // At 0.05 per tick, the bar fills in roughly 20 ticks, about one second at the
                // usual 20 ticks per second.
                progress += 0.05;
                if (progress > 1) progress = 1;
                chargeBar.setProgress(Math.min(1.0, progress));

                player.getWorld().spawnParticle(
                        Particle.SONIC_BOOM,
                        player.getLocation().add(0, 1, 0),
                        1, 0, 0, 0, 0
                );

                if (progress >= 1.0) {
                    chargingPlayers.remove(playerId, startedAt);
                    chargeBar.removeAll();
                    executeChargedAttack(player);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }


    /**
     * The cooldown is recorded before the wave starts, so it runs even while the wave is still
     * travelling.
     */
    private void executeChargedAttack(Player player) {
        setCooldown(player.getUniqueId(), "attack", ATTACK_COOLDOWN);

        // Direction and start point are captured once, so the wave keeps a straight line even if
        // the player turns or moves afterwards.
        final Vector direction = player.getLocation().getDirection().normalize();
        final Location startLoc = player.getEyeLocation();
        final double range = 15.0;
        final double step = 0.5;

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 0.8f);

        // The wave travels forward one step per tick, hitting everything near its current point
        new BukkitRunnable() {
            double distance = 0;

            @Override
            public void run() {
                // With a range of 15 and a step of 0.5, the wave visits 31 points (0, 0.5 … 15.0)
                // on consecutive ticks and stops when distance reaches 15.5.
                if (distance > range) {
                    cancel();
                    return;
                }

                Location point = startLoc.clone().add(direction.clone().multiply(distance));

                player.getWorld().spawnParticle(
                        Particle.SONIC_BOOM,
                        point,
                        1, 0, 0, 0, 0
                );

                // Points at 0, 0.5 and 1.0 only show particles; damage begins at 1.5 blocks from
                // the eyes.
                if (distance > 1.0) {
                    // Every living entity in the world is scanned each tick. Because successive
                    // points are 0.5 apart and the hit radius is 2.0, an entity that stays near
                    // the path can be hit on several ticks.
                    for (LivingEntity entity : player.getWorld().getLivingEntities()) {
                        if (entity.getLocation().distance(point) <= 2.0 && !entity.equals(player)) {
                            // Passing the player as the source attributes the damage to them.
                            entity.damage(20.0, player);
                            entity.setVelocity(direction.clone().multiply(2.5));

                            entity.getWorld().spawnParticle(
                                    Particle.EXPLOSION,
                                    entity.getLocation(),
                                    10, 0.5, 0.5, 0.5, 0.1
                            );
                        }
                    }
                }

                distance += step;
            }
        }.runTaskTimer(plugin, 0, 1);
        // Sent as soon as the wave is scheduled, before any of it has travelled.
        player.sendActionBar(ChatColor.DARK_PURPLE + "Удар тишины выпущен!");
    }

    private void useTeleportAbility(Player player) {
        UUID playerId = player.getUniqueId();
        if (isOnCooldown(playerId, "teleport")) {
            player.sendActionBar(ChatColor.RED + "Телепорт через: " + getCooldownLeft(playerId, "teleport") + "сек");
            return;
        }

        LivingEntity target = findFarthestTarget(player, 10.0);
        if (target == null) {
            player.sendActionBar(ChatColor.RED + "Нет целей для телепорта!");
            return;
        }

        // Land behind the target, keeping the player's own view direction
        Location teleportLoc = target.getLocation().add(target.getLocation().getDirection().multiply(-1.5));
        teleportLoc.setDirection(player.getLocation().getDirection());

        player.teleport(teleportLoc);
        // The cooldown is only set after a successful teleport, so failing to find a target costs
        // nothing.
        setCooldown(playerId, "teleport", TELEPORT_COOLDOWN);

        // Runs after the teleport, so the stun is centred on the landing spot.
        createStunWave(player);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.5f);
        player.spawnParticle(Particle.PORTAL, player.getLocation(), 50, 0.5, 0.5, 0.5, 0.5);
    }

    /**
     * Every living entity within 5 blocks except the caster gets blindness (amplifier 1), slowness
     * (255) and jump boost (128) for 100 ticks, with particles and icon shown and ambient off.
     */
    private void createStunWave(Player caster) {
        Location center = caster.getLocation();

        for (LivingEntity entity : center.getWorld().getLivingEntities()) {
            if (entity.getLocation().distance(center) <= 5.0 && !entity.equals(caster)) {
                entity.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1, false, true, true));
                entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 255, false, true, true));
                entity.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 128, false, true, true));

                entity.getWorld().spawnParticle(
                        Particle.LARGE_SMOKE,
                        entity.getLocation(),
                        20, 0.5, 0.5, 0.5, 0.1
                );

            }
        }
    }

    /**
     * Returns null when no other entity is within the radius. Because the comparison is strict and
     * starts from 0, ties keep the first entity found; with entities at 3 and 9.5 blocks and a
     * radius of 10, the one at 9.5 is chosen.
     */
    private LivingEntity findFarthestTarget(Player player, double radius) {
        LivingEntity farthest = null;
        double maxDistance = 0;

        for (LivingEntity entity : player.getWorld().getLivingEntities()) {
            double distance = entity.getLocation().distance(player.getLocation());
            if (distance <= radius && !entity.equals(player) && distance > maxDistance) {
                farthest = entity;
                maxDistance = distance;
            }
        }

        return farthest;
    }

    private boolean isSilenceStaff(ItemStack item) {
        return item != null &&
                item.getType() == Material.DIAMOND_SHOVEL &&
                item.hasItemMeta() &&
                item.getItemMeta().getPersistentDataContainer().has(silenceStaffKey, PersistentDataType.BYTE);
    }

    private boolean isOnCooldown(UUID playerId, String abilityType) {
        // Any ability name other than "attack" falls through to the teleport map.
        Map<UUID, Long> cooldownMap = abilityType.equals("attack") ? attackCooldowns : teleportCooldowns;

        if (!cooldownMap.containsKey(playerId)) {
            return false;
        }

        long cooldownTime = abilityType.equals("attack") ? ATTACK_COOLDOWN : TELEPORT_COOLDOWN;
        // Example: a use stored at 1000 ms, checked at 13000 ms, gives 12000 < 15000, so the
        // ability is still on cooldown.
        return System.currentTimeMillis() - cooldownMap.get(playerId) < cooldownTime * 1000L;
    }

    private int getCooldownLeft(UUID playerId, String abilityType) {
        Map<UUID, Long> cooldownMap = abilityType.equals("attack") ? attackCooldowns : teleportCooldowns;

        if (!cooldownMap.containsKey(playerId)) {
            return 0;
        }

        long cooldownTime = abilityType.equals("attack") ? ATTACK_COOLDOWN : TELEPORT_COOLDOWN;
        // Integer division truncates, so for a use at 1000 ms checked at 3500 ms the result is
        // (16000 − 3500) / 1000 = 12; during the final second it reports 0.
        return (int)((cooldownMap.get(playerId) + cooldownTime * 1000L - System.currentTimeMillis()) / 1000L);
    }

    /**
     * Stores the current time; the length is applied later by isOnCooldown and getCooldownLeft
     * from the constants.
     */
    private void setCooldown(UUID playerId, String abilityType, int seconds) {
        if (abilityType.equals("attack")) {
            attackCooldowns.put(playerId, System.currentTimeMillis());
        } else {
            teleportCooldowns.put(playerId, System.currentTimeMillis());
        }
    }

    private void checkCooldownMap(Map<UUID, Long> cooldownMap, int cooldownTime, String readyMessage) {
        Iterator<Map.Entry<UUID, Long>> iterator = cooldownMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            Player player = Bukkit.getPlayer(entry.getKey());

            if (player == null) {
                iterator.remove();
                continue;
            }

            long remaining = cooldownTime - ((System.currentTimeMillis() - entry.getValue()) / 1000);

            if (remaining <= 0) {
                iterator.remove();
                player.sendActionBar(ChatColor.GREEN + readyMessage);
            }
        }
    }
}
