/*
 * Builds a bow tagged with a persistent-data key and, as an event listener, turns how long the
 * player held right-click into effects on the fired arrow. A right-click with the tagged bow
 * stores a start time in chargeStart and starts a repeating task, kept in chargingTasks, that
 * shows the charge in the action bar until it reaches 4 seconds. onShoot reads and clears both
 * maps and tags the arrow with metadata keys by charge tier. onProjectileHit reads those keys to
 * roll wither and deal root damage. Interacting while sneaking also fires a knockback skill gated
 * by a per-player cooldown in skillCooldowns.
 */
package org.example.Items.Equipable.Weapon.FromMobs.Boss;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Manager.HelpfulMethods;

public class NatureBow implements Listener {

    /**
     * Shared source for the wither chance rolls in onProjectileHit.
     */
    Random random = new Random();
    private final JavaPlugin plugin;
    private final NamespacedKey bowKey;
    /**
     * Millisecond time of each player's latest right-click with the bow; its absence tells the
     * progress task to stop.
     */
    private final HashMap<UUID, Long> chargeStart = new HashMap<>();
    /**
     * At most one live progress task per player: a new right-click replaces the entry and cancels
     * the task it displaced.
     */
    private final HashMap<UUID, BukkitRunnable> chargingTasks = new HashMap<>();
    /**
     * Time of each player's last successful skill use; entries are overwritten, never removed.
     */
    private final HashMap<UUID, Long> skillCooldowns = new HashMap<>();

    public NatureBow(JavaPlugin plugin) {
        this.plugin = plugin;
        // Marker checked by onPlayerInteract and onShoot; only the data container entry identifies
        // the bow, not its name or lore.
        this.bowKey = new NamespacedKey(plugin, "nature_bow");
    }

    public ItemStack createNatureBow() {
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_GREEN + "Природный лук");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Пропитан природой. От плеча до плеча.",
                ChatColor.GOLD + "Оружие босса."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // Model data string a resource pack can use to give the bow its own texture.
        cmdComponent.setStrings(List.of("nature_bow"));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(bowKey, PersistentDataType.BYTE, (byte) 1);
        bow.setItemMeta(meta);
        return bow;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow == null || !bow.hasItemMeta()) return;
        if (!bow.getItemMeta().getPersistentDataContainer().has(bowKey)) return;

        // Substring match accepts both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK.
        if (event.getAction().toString().contains("RIGHT_CLICK")) {
            // Each right-click restarts the timer, so clicking again mid-draw resets the charge.
            chargeStart.put(player.getUniqueId(), System.currentTimeMillis());

            BukkitRunnable task = new BukkitRunnable() {
                int ticks = 0;

                @Override
                public void run() {
                    ticks += 5;
                    Long startedAt = chargeStart.get(player.getUniqueId());
                    // onShoot removes the start time, so the next run after a shot cancels itself
                    // here.
                    if (startedAt == null) {
                        cancel();
                        return;
                    }
                    long elapsed = System.currentTimeMillis() - startedAt;
                    double seconds = elapsed / 1000.0;
                    if (seconds >= 4.0) seconds = 4.0;

                    player.spigot().sendMessage(
                            ChatMessageType.ACTION_BAR,
                            new TextComponent(ChatColor.GOLD + "Заряд выстрела: " + ChatColor.YELLOW + String.format("%.1f", seconds) + " сек.")
                    );

                    // Pitch rises with charge: 2.0 s gives 0.5 + 0.5 = 1.0, and the 4 s cap gives
                    // 1.5.
                    float pitch = 0.5F + (float)(seconds / 4.0);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5F, pitch);

                    // Stops the display at full charge but leaves chargeStart in place for onShoot
                    // to read.
                    if (seconds >= 4.0) {
                        cancel();
                    }
                }
            };
            // First run is immediate, then every 5 ticks.
            task.runTaskTimer(plugin, 0L, 5L);
            BukkitRunnable previous = chargingTasks.put(player.getUniqueId(), task);
            if (previous != null) {
                previous.cancel();
            }
        }
        // Runs on any interact with the bow while sneaking, not only right-clicks, so the click
        // that starts a charge can also fire the skill.
        if (player.isSneaking()) natureBowSkill(player);
    }

    @EventHandler
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        ItemStack bow = event.getBow();
        if (bow == null || !bow.hasItemMeta()) return;
        if (!bow.getItemMeta().getPersistentDataContainer().has(bowKey)) return;

        // With no recorded start the duration is 0, which falls into the no-effect tier below.
        long start = chargeStart.getOrDefault(player.getUniqueId(), System.currentTimeMillis());
        long duration = System.currentTimeMillis() - start;
        double seconds = duration / 1000.0;
        if (seconds > 4.0) seconds = 4.0;

        chargeStart.remove(player.getUniqueId());

        BukkitRunnable task = chargingTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }

        // Tiers: under 1 s adds nothing, e.g. 1.7 s gets the 5% wither key, and 2 s or more gets
        // the 10% wither key plus roots. Only the keys' presence is read on hit; the stored
        // numbers are not.
        if (seconds < 1.0) {
            return;
        } else if (seconds < 2.0) {
            event.getProjectile().setMetadata("wither_chance_05", new FixedMetadataValue(plugin, 1.5));
        } else {
            event.getProjectile().setMetadata("wither_chance_10", new FixedMetadataValue(plugin, 2.0));
            event.getProjectile().setMetadata("root_attack", new FixedMetadataValue(plugin, true));
            player.sendActionBar(ChatColor.GREEN + "Заряд полностью накоплен!");
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Arrow)) return;
        Arrow arrow = (Arrow) event.getEntity();

        // Also binds the shooter, used for the name shown to a hit player.
        if (!(arrow.getShooter() instanceof Player player)) return;

        if (arrow.hasMetadata("wither_chance_05") || arrow.hasMetadata("wither_chance_10") || arrow.hasMetadata("root_attack")) {
            if (event.getHitEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getHitEntity();
                if (arrow.hasMetadata("wither_chance_05") && random.nextDouble() <= 0.05) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0));
                    if (target instanceof Player)
                        ((Player) target).sendActionBar(ChatColor.YELLOW + player.getName() + ChatColor.RED +" попал в вас и наложил иссушение!");
                }
                if (arrow.hasMetadata("wither_chance_10") && random.nextDouble() <= 0.1) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 140, 0));
                    if (target instanceof Player)
                        ((Player) target).sendActionBar(ChatColor.YELLOW + player.getName() + ChatColor.RED + " попал в вас и наложил иссушение!");
                }
                if (arrow.hasMetadata("root_attack")) {
                    // Three 4.0 hits, 12 in total before reductions; clearing no-damage ticks
                    // before each keeps the invulnerability left by the arrow or the previous hit
                    // from swallowing the next.
                    for (int i = 0; i < 3; i++) {
                        Location loc = target.getLocation().add(0, 0.1, 0);
                        loc.getWorld().spawnParticle(
                                Particle.BLOCK_CRUMBLE,
                                loc,
                                30,
                                0.3, 0.1, 0.3,
                                Material.ROOTED_DIRT.createBlockData()
                        );
                        target.setNoDamageTicks(0);
                        target.damage(4.0);
                        if (target instanceof Player) ((Player) target).sendActionBar(ChatColor.RED + "Корни пронзают вас из земли!");
                    }
                }
            }
        }

    }

    /**
     * Cooldown is 300000 ms, five minutes; used 60 s ago, it leaves 240000 ms, shown as 240 s, and
     * integer division shows 1999 ms as 1.
     */
    private void natureBowSkill(Player caster) {
        Long lastUsed = skillCooldowns.get(caster.getUniqueId());
        long currentTime = System.currentTimeMillis();
        if (lastUsed != null) {
            long timePassed = currentTime - lastUsed;
            long cooldownTime = 300_000;
            if (timePassed < cooldownTime) {
                long remaining = cooldownTime - timePassed;
                long seconds = remaining / 1000;
                caster.sendActionBar(ChatColor.RED + "Перезарядка: " + seconds + " сек.");
                return;
            }
        }
        // The timestamp is stored before the effect, so a use with nobody in range still starts
        // the cooldown.
        skillCooldowns.put(caster.getUniqueId(), currentTime);

        Location loc = caster.getLocation();
        for (Player p : HelpfulMethods.getPlayersInRadiusByLocation(loc, 5.0)) {
            if (p.equals(caster)) continue;
            // The offset keeps its vertical part before normalizing; an offset of (3, 0, 4)
            // becomes (1.2, 0, 1.6), then Y is replaced with 0.8.
            Vector knockback = p.getLocation().toVector().subtract(loc.toVector());
            if (knockback.lengthSquared() > 0) knockback.normalize().multiply(2.0); // same position: straight up
            knockback.setY(0.8);

            p.setVelocity(knockback);
            // Slowness II for 100 ticks.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
            p.sendMessage(ChatColor.YELLOW + caster.getName() +ChatColor.DARK_GREEN +  " отбрасывает вас скиллом Природного лука");
        }
    }

}
