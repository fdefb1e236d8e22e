/*
 * Lets a player holding the marked staff keep an invisible stand floating up to 7 blocks along
 * their gaze while sneaking, and pulls nearby monsters toward it. Every PlayerMoveEvent checks the
 * main-hand item for the "possessing_staff" byte marker and then acts on the sneak state. Sneaking
 * with no stand starts a 20-second cooldown and creates one; releasing sneak removes it. Creation
 * stores the stand and a repeating task per player UUID. Every 2 ticks that task moves the stand
 * and pulls monsters, and it ends itself through removeStand once the player stops sneaking or
 * goes offline. removeStand is the cleanup path that clears both maps together.
 */
package org.example.Items.Usable.Instrument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Main;

public class PossessingStaff implements Listener {
    /**
     * Holds each player's current stand, keyed by UUID, from creation until removeStand.
     */
    private final Map<UUID, ArmorStand> activeStands = new HashMap<>();
    /**
     * Holds the repeating task that drives each stand. Its entry is removed and cancelled together
     * with the stand entry.
     */
    private final Map<UUID, BukkitRunnable> standTasks = new HashMap<>();
    /**
     * Stores the time in epoch milliseconds when the player may next create a stand. Entries stay
     * after they expire, and an expired entry simply gives a non-positive timeLeft.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Main plugin;

    public PossessingStaff(Main plugin) {
        this.plugin = plugin;
    }


    /**
     * Move events also fire on head turns, so this toggle is evaluated on nearly every movement,
     * not once per sneak press.
     */
    @EventHandler
    private void onUse(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!item.hasItemMeta()) return;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(plugin, "possessing_staff");

        // Without the marker the handler exits before any removal. If the player switches away
        // from the staff while sneaking, only the task's own checks end the stand.
        if (!pdc.has(key, PersistentDataType.BYTE)) return;

        // Обработка зажима Shift
        if (player.isSneaking()) {
            if (cooldowns.containsKey(player.getUniqueId())) {
                // timeLeft is in milliseconds, and integer division floors it for display. For
                // example, 12500 ms shows "12 сек" and 800 ms shows "0 сек".
                long timeLeft = cooldowns.get(player.getUniqueId()) - System.currentTimeMillis();
                if (timeLeft > 0) {
                    player.sendActionBar(ChatColor.RED + "КД: " + timeLeft / 1000 + " сек");
                    return;
                }
            }

            // Creating a stand also starts the cooldown, so the branch above returns for 20 s
            // while the player keeps sneaking. If a stand is created at t=0 and the player sneaks
            // continuously, the first move after t=20 s removes it.
            if (activeStands.containsKey(player.getUniqueId())) {
                removeStand(player);
            } else {
                cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + 20000); // 20 секунд КД
                createPossessingStand(player);
            }
        }
        // Shift отпущен
        else {
            // Releasing sneak removes the stand at once, with no cooldown check.
            if (activeStands.containsKey(player.getUniqueId())) {
                removeStand(player);
            }
        }
    }

    private void createPossessingStand(Player player) {
        // The reach is 7.0 blocks. The stand spawns at the sampled point, which may sit up to 1
        // block short of the first solid block.
        Location targetLoc = getTargetLocation(player, 7.0);
        if (targetLoc == null) {
            player.sendActionBar(ChatColor.RED + "Препятствие на пути!");
            return;
        }

        ArmorStand stand = (ArmorStand) targetLoc.getWorld().spawnEntity(targetLoc, EntityType.ARMOR_STAND);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        // With no gravity, invulnerability and marker mode, the stand stays where the teleports
        // put it and cannot be damaged.
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setCustomName(ChatColor.DARK_PURPLE + "Фокус одержимости");
        stand.setCustomNameVisible(true);

        stand.getWorld().spawnParticle(Particle.WITCH, stand.getLocation(), 30, 0.5, 0.5, 0.5, 0.1);
        stand.getWorld().playSound(stand.getLocation(), Sound.ENTITY_WARDEN_SONIC_CHARGE, 1.0f, 1.0f);

        // The stand is registered before the task starts, so removeStand can find it on the task's
        // first run.
        activeStands.put(player.getUniqueId(), stand);

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // These exit conditions are checked on every run. removeStand also cancels this
                // task through standTasks; the first run happens on a later tick, after
                // standTasks.put below has already completed.
                if (!player.isOnline() || !player.isSneaking() || stand.isDead()) {
                    removeStand(player);
                    return;
                }

                updateStandPosition(player, stand);
                attractMonsters(stand, player);

                stand.getWorld().spawnParticle(
                        Particle.SCULK_SOUL,
                        stand.getLocation().add(0, 0.5, 0),
                        3, 0.2, 0.2, 0.2, 0
                );
            }
        };

        // With no delay and a 2-tick period, the task updates about 10 times per second.
        task.runTaskTimer(plugin, 0, 2);
        standTasks.put(player.getUniqueId(), task);
        player.sendActionBar(ChatColor.GREEN + "Фокус активирован!");
    }

    /**
     * Samples the gaze line every 0.5 blocks up to maxDistance. At the first non-passable sample
     * it backs off 1 block, clamped at 0: a solid block at d=3.0 gives the point at 2.0, and one
     * at d=0.5 gives the eye location itself. With no obstacle it returns the point at
     * maxDistance, so the result is never null.
     */
    private Location getTargetLocation(Player player, double maxDistance) {
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection();

        for (double d = 0.5; d <= maxDistance; d += 0.5) {
            Location checkLoc = eyeLoc.clone().add(direction.clone().multiply(d));
            if (!checkLoc.getBlock().isPassable()) {
                return eyeLoc.clone().add(direction.clone().multiply(Math.max(0, d - 1.0)));
            }
        }
        return eyeLoc.clone().add(direction.clone().multiply(maxDistance));
    }

    private void updateStandPosition(Player player, ArmorStand stand) {
        Location targetLoc = getTargetLocation(player, 7.0);
        if (targetLoc != null) {
            Location currentLoc = stand.getLocation();
            Vector direction = targetLoc.toVector().subtract(currentLoc.toVector());
            double distance = direction.length();
            // Each step is 30% of the remaining gap, capped at 0.5 blocks. A gap of 1.0 moves 0.3
            // and a gap of 4.0 moves 0.5, so the stand eases in as it gets close.
            double speed = Math.min(0.5, distance * 0.3);

            // Within 0.1 blocks the stand snaps straight to the target instead of stepping.
            if (distance > 0.1) {
                direction.normalize().multiply(speed);
                Location newLoc = currentLoc.clone().add(direction);
                // Points the stand toward whatever distance to the target remains.
                newLoc.setDirection(targetLoc.toVector().subtract(newLoc.toVector()));
                stand.teleport(newLoc);
                stand.setVelocity(new Vector(0, 0, 0));
            } else {
                stand.teleport(targetLoc);
            }
        }
    }

    private void attractMonsters(ArmorStand stand, Player player) {
        Location standLoc = stand.getLocation();
        double attractRadius = 5.0;

        // Half-sizes of 5 give a box 10 blocks wide, not a sphere.
        for (Entity entity : standLoc.getWorld().getNearbyEntities(standLoc, attractRadius, attractRadius, attractRadius)) {
            if (entity instanceof Monster monster) {
                // Monsters already targeting this player are not pulled. The check compares
                // references.
                if (monster.getTarget() != player) {
                    Vector toStand = standLoc.toVector().subtract(entity.getLocation().toVector());
                    double distance = toStand.length();

                    // Monsters within 1 block are left alone, so they are not pushed through the
                    // stand.
                    if (distance > 1.0) {
                        // The pull speed is 0.5, and the vertical part gets +0.1 capped at 0.3. A
                        // straight-down pull with y=-0.5 becomes -0.4, and an upward y=0.5 becomes
                        // 0.3.
                        toStand.normalize().multiply(0.5);
                        toStand.setY(Math.min(0.3, toStand.getY() + 0.1));
                        entity.setVelocity(toStand);

                        // The task runs every 2 ticks, and this check hits a multiple of 5 on one
                        // run in five, so the particles appear roughly every 10 ticks.
                        if (Bukkit.getCurrentTick() % 5 == 0) {
                            stand.getWorld().spawnParticle(
                                    Particle.SCULK_CHARGE_POP,
                                    entity.getLocation().add(0, 1, 0),
                                    2, 0.1, 0.3, 0.1, 0
                            );
                        }
                    }
                }
            }
        }
    }

    private void removeStand(Player player) {
        UUID playerId = player.getUniqueId();
        // The entry is removed first, so a repeated call finds nothing and only cancels a task if
        // one is left.
        ArmorStand stand = activeStands.remove(playerId);

        if (stand != null && !stand.isDead()) {
            stand.getWorld().spawnParticle(Particle.EXPLOSION, stand.getLocation(), 10, 0.3, 0.3, 0.3, 0.1);
            stand.getWorld().playSound(stand.getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.5f);
            stand.remove();
        }

        // Cancelling from inside the task's own run is allowed and stops later runs.
        BukkitRunnable task = standTasks.remove(playerId);
        if (task != null) task.cancel();
    }

    // Очистка при выходе игрока
    public void onPlayerQuit(Player player) {
        if (activeStands.containsKey(player.getUniqueId())) {
            removeStand(player);
        }
    }

    /**
     * Builds a golden hoe with a name, lore, model string and a BYTE marker under
     * "possessing_staff", which is the key onUse tests. Only the final setItemMeta carries the
     * model string and the marker.
     */
    public static ItemStack createPossessingStaff() {
        ItemStack itemStack = new ItemStack(Material.GOLDEN_HOE);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD+"Посох управления.");

        meta.setLore(List.of(ChatColor.GRAY+"Позволяет захватывать души монстров и управлять ими",ChatColor.GOLD+"Инструмент?"));
        itemStack.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(java.util.List.of("possessing_staff")); // Установка строки
        meta.setCustomModelDataComponent(cmdComponent); // Применяем изменения к meta

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "possessing_staff");
        container.set(key, PersistentDataType.BYTE, (byte) 1); // Записываем значение
        itemStack.setItemMeta(meta);
        return itemStack;
    }
}
