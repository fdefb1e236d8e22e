/*
 * Spawns hostile silverfish named as rats near players in the dark and lets them steal food when
 * they hit. A repeating task started by the constructor picks players in the Overworld in survival
 * mode. For each one it checks for open sky and darkness, then places the rat on the top surface
 * within ten blocks. The attack handler recognises rats by the custom name set in spawnRatLoc. It
 * skips theft when the player's RatDefender check is active; otherwise it takes food from the
 * first food stack in the inventory.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.RatDefender;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;

public class Rat implements Listener {

    private final JavaPlugin plugin;
    private final Random random = new Random();

    /**
     * Only membership matters here, through contains() in stealFood, so the order of the list has
     * no effect.
     */
    private final List<Material> FOOD_ITEMS = Arrays.asList(
            Material.APPLE,
            Material.BAKED_POTATO,
            Material.BEEF,
            Material.BEETROOT,
            Material.BEETROOT_SOUP,
            Material.BREAD,
            Material.CARROT,
            Material.CHORUS_FRUIT,
            Material.COOKED_BEEF,
            Material.COOKED_CHICKEN,
            Material.COOKED_COD,
            Material.COOKED_MUTTON,
            Material.COOKED_PORKCHOP,
            Material.COOKED_RABBIT,
            Material.COOKED_SALMON,
            Material.COOKIE,
            Material.DRIED_KELP,
            Material.GLOW_BERRIES,
            Material.GOLDEN_APPLE,
            Material.GOLDEN_CARROT,
            Material.HONEY_BOTTLE,
            Material.MELON_SLICE,
            Material.MUSHROOM_STEW,
            Material.POISONOUS_POTATO,
            Material.PORKCHOP,
            Material.POTATO,
            Material.PUFFERFISH,
            Material.PUMPKIN_PIE,
            Material.RABBIT,
            Material.RABBIT_STEW,
            Material.ROTTEN_FLESH,
            Material.SUSPICIOUS_STEW,
            Material.SWEET_BERRIES,
            Material.TROPICAL_FISH,
            Material.COD,
            Material.SALMON,
            Material.MUTTON,
            Material.CHICKEN,
            Material.CAKE
    );

    public Rat(JavaPlugin plugin) {
        this.plugin = plugin;
        // Each constructed Rat starts its own timer, so creating two instances doubles the spawn
        // attempts.
        start();
    }

    public void start() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isInOverWorld(player) && player.getGameMode() == GameMode.SURVIVAL) {
                        if (random.nextDouble() < 0.100) { // 10% шанс
                            spawnRat(player);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 600); // Проверка каждые 30 секунд
    }

    private boolean isInOverWorld(Player player) {
        return player.getWorld().getEnvironment() == World.Environment.NORMAL;
    }

    private boolean isUnderOpenSky(Player player) {
        Location loc = player.getLocation();
        // Scanning starts one block above the player's feet and goes up to, but not including, the
        // world's maximum height; any solid block there means the sky is blocked.
        for (int y = loc.getBlockY() + 1; y < loc.getWorld().getMaxHeight(); y++) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }

    private void spawnRat(Player player) {
        if (isUnderOpenSky(player)) {
            Location playerLoc = player.getLocation();
            // The light level of the feet block combines sky light and block light, so its value
            // is 0–15, and only levels below 8 allow a spawn.
            int lightLevel = playerLoc.getBlock().getLightLevel();

            if (lightLevel < 8) {
                Location spawnLoc = generateSpawnLocation(player);

                if (spawnLoc.getBlock().getType().isSolid()) {
                    spawnLoc.setY(spawnLoc.getY() + 1);
                }

                spawnRatLoc(spawnLoc);
            }
        }
    }

    private Location generateSpawnLocation(Player player) {
        // Each horizontal offset is nextDouble()*20-10, a value in [-10, 10); for example, 0.25
        // gives -5.
        double x = player.getLocation().getX() + (random.nextDouble() * 20 - 10);
        double z = player.getLocation().getZ() + (random.nextDouble() * 20 - 10);
        // The y value is one above the highest block in the floored column, so the rat is placed
        // on the surface whatever the player's own height is.
        double y = player.getWorld().getHighestBlockYAt((int) Math.floor(x), (int) Math.floor(z)) + 1;

        return new Location(player.getWorld(), x, y, z);
    }


    /**
     * Static, so a rat can be spawned at any location without an instance; the name set here must
     * match the check in onRatAttack.
     */
    public static void spawnRatLoc(Location loc) {
        Silverfish rat = (Silverfish) loc.getWorld().spawnEntity(loc, EntityType.SILVERFISH);
        rat.setCustomName(ChatColor.GRAY + "Голодная Крыса");
        rat.setCustomNameVisible(true);
        // The maximum is set before the current health, since setHealth cannot exceed the maximum.
        rat.getAttribute(Attribute.MAX_HEALTH).setBaseValue(12);
        rat.setHealth(12);
        rat.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(2);
        // Speed II with no end, and hidden particles.
        rat.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
    }

    @EventHandler
    public void onRatAttack(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Silverfish)) return;

        Silverfish rat = (Silverfish) event.getDamager();
        // Putting the constant first means a silverfish with no custom name gives false instead of
        // failing.
        if (!(ChatColor.GRAY + "Голодная Крыса").equals(rat.getCustomName())) return;


        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // A new RatDefender is built on every rat hit just to ask whether the player is
            // protected; if so, the whole hit is cancelled and nothing is stolen.
            RatDefender ratDefender = new RatDefender(Main.getInstance(), new BeltItem(Main.getInstance()));
            if (ratDefender.isRatDefenderActive(player)) {
                event.setCancelled(true);
                return;
            }

            stealFood(player, rat);
        }
    }

    private void stealFood(Player player, Silverfish rat) {
        ItemStack[] contents = player.getInventory().getContents();
        // Slots are walked in getContents order, and the break means at most one stack is touched
        // per hit.
        for (ItemStack item : contents) {
            if (item != null && FOOD_ITEMS.contains(item.getType())) {
                // The amount taken is 1 to 3. With 5 bread and a roll of 2, 3 bread remain; with 2
                // bread and a roll of 3, the whole stack is removed, so only 2 are lost.
                int stolenAmount = 1 + random.nextInt(3);

                if (item.getAmount() > stolenAmount) {
                    item.setAmount(item.getAmount() - stolenAmount);
                } else {
                    player.getInventory().removeItem(item);
                }

                rat.getWorld().playSound(rat.getLocation(), Sound.ENTITY_FOX_SNIFF, 1.0f, 1.5f);

                // After a theft the rat gets Speed IV for 100 ticks (5 s) and drops its target, so
                // it runs off instead of attacking again.
                rat.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 3, false, false));

                rat.setTarget(null);

                rat.getWorld().spawnParticle(Particle.EGG_CRACK, rat.getLocation(),
                        15, 0.3, 0.3, 0.3, 0);

                break;
            }
        }


    }
}
