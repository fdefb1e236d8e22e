/*
 * Turns a trident marked with a plugin data key into a faction spear and handles every event tied
 * to it. Melee hits and thrown hits get damage bonuses, and a thrown hit can stun the target.
 * Holding sneak for 20 ticks charges a dash that teleports the player and damages living entities
 * along the path. Switching to the spear gives a STRANGER-faction player invisibility and curses
 * anyone else, and crafting is gated by faction and level. Per-player state is kept in UUID-keyed
 * maps: stun time, dash expiry, and the active charge task and boss bar.
 */
package org.example.Items.Equipable.Weapon.Faction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.WeatherSouls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

/**
 * Items are recognised only by the "speed_spear" key built from the plugin passed in, so a spear
 * made by the instance inside SpeedSpearRecipe is recognised by the instance registered as
 * listener.
 */
public class SpeedSpear implements Listener
{

    private final Main plugin;
    /**
     * Only the presence of this key is ever checked; the stored byte value is never read.
     */
    private final NamespacedKey spearKey;
    /**
     * Holds the millisecond time of each player's last successful stun; both the damage and hit
     * handlers read it to skip their effects for 1000 ms afterwards.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Unlike cooldowns, this map stores the expiry time (now + 8000 ms), not the start time, and
     * entries are never removed, only outlived.
     */
    private final HashMap<UUID, Long> shadowRushCooldown = new HashMap<>();
    Random random = new Random();

    public SpeedSpear(Main plugin)
    {this.plugin = plugin; spearKey = new NamespacedKey(plugin, "speed_spear");}

    /** Создание Скоростного копья Скиталцев */
    public ItemStack createWanderersSpear()
    {
        ItemStack item = new ItemStack(Material.TRIDENT);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.YELLOW + "Скоростное копьё");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Оружие самых первых странников.",
                ChatColor.GOLD + "Специальное оружие фракции."
        ));
        // The true flag lets the level go past the normal limit; Loyalty makes the thrown trident
        // fly back to its thrower.
        meta.addEnchant(Enchantment.LOYALTY, 3, true);
        // Any item carrying this key counts as the spear in isWanderersSpear, whatever its
        // material.
        meta.getPersistentDataContainer().set(spearKey, PersistentDataType.BYTE, (byte)1);
        item.setItemMeta(meta);
        return item;
    }

    /** Увелечение базового урона и урона от Тризуба. */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event)
    {
        // Melee branch: the bonus depends on what is in the main hand when damage is dealt, e.g. 8
        // damage becomes 8 × 1.25 = 10.
        if (event.getDamager() instanceof Player)
        {
            Player player = (Player) event.getDamager();
            ItemStack item = player.getInventory().getItemInMainHand();

            if (isWanderersSpear(item))
            {
                event.setDamage(event.getDamage() * 1.25);
            }
        }

        if (event.getDamager() instanceof Trident)
        {
            Trident trident = (Trident) event.getDamager();
            if (!(trident.getShooter() instanceof Player)) return;

            Player player = (Player) trident.getShooter();
            // The thrown trident's item stack carries the same persistent data, so the marker
            // check works on projectiles too.
            ItemStack item = trident.getItemStack();

            if (isWanderersSpear(item))
            {
                // Within 1000 ms of a stun the throw keeps its plain damage, e.g. stun at t = 0
                // and hit at t = 600 gives no doubling, while a hit at t = 1200 does.
                if (cooldowns.containsKey(player.getUniqueId()))
                {
                    long timeElapsed = System.currentTimeMillis() - cooldowns.get(player.getUniqueId());
                    if (timeElapsed < 1000) return;
                }
                // Thrown hits outside that window deal double, e.g. 8 becomes 16.
                event.setDamage(event.getDamage() * 2.0);
            }
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event)
    {
        if (!(event.getEntity() instanceof Trident)) return;

        Trident trident = (Trident) event.getEntity();
        if (!(trident.getShooter() instanceof Player)) return;

        Player player = (Player) trident.getShooter();
        ItemStack item = trident.getItemStack();

        if (isWanderersSpear(item))
        {
            if (cooldowns.containsKey(player.getUniqueId()))
            {
                long timeElapsed = System.currentTimeMillis() - cooldowns.get(player.getUniqueId());
                if (timeElapsed < 1000) return;
            }

            // Block hits have no hit entity and end here without effects.
            if (event.getHitEntity() instanceof LivingEntity)
            {
                LivingEntity target = (LivingEntity) event.getHitEntity();

                // 40 ticks is 2 seconds at the server's 20 ticks per second.
                int stunDuration = 40;

                // nextDouble returns a value in [0, 1), so this branch runs with about a 40%
                // chance.
                if (random.nextDouble() <= 0.4)
                {
                    // All three effects last the same 40 ticks with very high amplifiers. Ambient
                    // is false and particles are shown.
                    target.addPotionEffect(
                            new PotionEffect(
                                    PotionEffectType.BLINDNESS,
                                    stunDuration,
                                    255,
                                    false,
                                    true
                            )
                    );

                    target.addPotionEffect(
                            new PotionEffect(
                                    PotionEffectType.SLOWNESS,
                                    stunDuration,
                                    255,
                                    false,
                                    true
                            )
                    );

                    target.addPotionEffect(
                            new PotionEffect(
                                    PotionEffectType.JUMP_BOOST,
                                    stunDuration,
                                    250,
                                    false,
                                    true
                            )
                    );

                    target.getWorld().spawnParticle(Particle.ENCHANTED_HIT,
                            target.getLocation(), 30, 0.5, 0.5, 0.5, 0.2);

                    target.getWorld().playSound(
                            target.getLocation(),
                            Sound.ENTITY_ILLUSIONER_CAST_SPELL,
                            1.0f, 1.0f
                    );

                    // The stun cooldown starts only when a stun lands, so misses and failed rolls
                    // leave the next throw free.
                    cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                }
            }
        }
    }


    /**
     * startCharging always cancels first, so each player has at most one task and one bar;
     * cancelCharging removes both together.
     */
    private final HashMap<UUID, BukkitTask> chargeTasks = new HashMap<>();
    private final HashMap<UUID, BossBar> chargeBars = new HashMap<>();

    @EventHandler
    public void onShift(PlayerToggleSneakEvent event)
    {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!isWanderersSpear(item)) return;

        // Проверка кулдауна
        if (isOnCooldown(player.getUniqueId()))
        {
            // The remaining time is taken from the stored expiry, and integer division truncates
            // it to whole seconds.
            int secondsLeft = (int) (shadowRushCooldown.get(player.getUniqueId()) - System.currentTimeMillis()) / 1000;
            player.sendActionBar(ChatColor.RED + "Теневой рывок перезаряжается (" + secondsLeft + "s)");
            return;
        }

        // Pressing sneak starts the charge and releasing it cancels. A release before the 20th
        // tick aborts the dash.
        if (event.isSneaking())
        {
            startCharging(player);
        }
        else
        {
            cancelCharging(player);
        }
    }

    private void startCharging(Player player)
    {
        // Clears any earlier task and bar so a repeated sneak never leaves an orphaned timer or a
        // bar still showing to the player.
        cancelCharging(player);

        BossBar bossBar = Bukkit.createBossBar(
                ChatColor.DARK_PURPLE + "Зарядка Теневого рывка...",
                BarColor.PURPLE,
                BarStyle.SOLID
        );
        // Progress runs from 0 to 1; ticks / maxTicks reaches exactly 1.0 on the 20th run.
        bossBar.setProgress(0);
        bossBar.addPlayer(player);
        chargeBars.put(player.getUniqueId(), bossBar);

        // With delay 0 and period 1 the task runs once per tick, so a full charge takes about 20
        // ticks, one second.
        BukkitTask task = new BukkitRunnable()
        {
            int ticks = 0;
            final int maxTicks = 20;

            @Override
            public void run()
            {
                ticks++;
                float progress = (float) ticks / maxTicks;
                bossBar.setProgress(progress);

                // Визуальные эффекты
                player.spawnParticle(Particle.WITCH,
                        player.getLocation().add(0, 1, 0),
                        5, 0.3, 0.5, 0.3, 0.02);

                // The dash fires on the 20th run and the charge is cleared. The check below may
                // then call cancelCharging again, which finds empty maps and does nothing.
                if (ticks >= maxTicks)
                {
                    executeShadowRush(player);
                    cancelCharging(player);
                }

                // Проверка условий
                if (!player.isSneaking() ||
                        !isWanderersSpear(player.getInventory().getItemInMainHand()))
                {
                    cancelCharging(player);
                }
            }
        }.runTaskTimer(plugin, 0, 1);

        chargeTasks.put(player.getUniqueId(), task);
    }

    private void cancelCharging(Player player)
    {
        UUID uuid = player.getUniqueId();

        if (chargeTasks.containsKey(uuid))
        {
            chargeTasks.get(uuid).cancel();
            chargeTasks.remove(uuid);
        }

        if (chargeBars.containsKey(uuid))
        {
            chargeBars.get(uuid).removeAll();
            chargeBars.remove(uuid);
        }
    }

    private void executeShadowRush(Player player)
    {
        // Установка кулдауна
        shadowRushCooldown.put(player.getUniqueId(),
                System.currentTimeMillis() + 8000);

        // Расчет направления
        Location start = player.getLocation();
        // Normalizing makes multiply(i) mean i blocks along the look direction, pitch included, so
        // looking up rushes upward.
        Vector direction = start.getDirection().normalize();

        // Визуальные эффекты перед рывком
        player.getWorld().playSound(start, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.7f);
        player.spawnParticle(Particle.LARGE_SMOKE, start, 20, 0.5, 0.5, 0.5, 0.1);

        // Расчет конечной точки
        Location destination = findRushDestination(start, direction, 7);

        // Телепортация и урон
        player.teleport(destination);
        // The path is measured from the start location taken before the teleport to the
        // destination.
        damageEntitiesInPath(player, start, destination);

        // Визуальные эффекты после рывка
        player.getWorld().playSound(destination, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1.2f);
        player.spawnParticle(Particle.SQUID_INK, destination, 30, 0.5, 0.5, 0.5, 0.2);

        // Сообщение
        player.sendActionBar(ChatColor.DARK_PURPLE + "Теневой рывок!");
    }

    /**
     * True only while the stored expiry is later than now; an absent entry means no cooldown.
     */
    private boolean isOnCooldown(UUID playerId)
    {
        return shadowRushCooldown.containsKey(playerId) &&
                shadowRushCooldown.get(playerId) > System.currentTimeMillis();
    }

    // Расчет точки назначения (с проверкой блоков)
    private Location findRushDestination(Location start, Vector direction, int maxDistance)
    {
        // Steps one block at a time. A solid block at step 4 returns the point at 3 blocks, and
        // one at step 1 returns the start itself (i - 1 = 0).
        for (int i = 1; i <= maxDistance; i++)
        {
            Location check = start.clone().add(direction.clone().multiply(i));
            if (!check.getBlock().isPassable())
            {
                return start.clone().add(direction.clone().multiply(i - 1));
            }
        }
        // If all 7 sample points are passable, the full distance is used.
        return start.clone().add(direction.clone().multiply(maxDistance));
    }

    private void damageEntitiesInPath(Player damager, Location start, Location end)
    {
        // Each entity on the path takes 8 damage; radius is both the minimum search half-size and
        // the path tolerance in isOnPath.
        double damage = 8.0;
        double radius = 1.5;

        // The box is centred on the start, with half-size max(1.5, path length) on every axis.
        // A 7-block rush searches a 14×14×14 box.
        for (Entity entity : damager.getWorld().getNearbyEntities(start,
                Math.max(radius, start.distance(end)), Math.max(radius, start.distance(end)), Math.max(radius, start.distance(end))))
        {
            // Non-living entities and the dashing player are skipped.
            if (entity instanceof LivingEntity && !entity.equals(damager))
            {
                LivingEntity target = (LivingEntity) entity;
                if (isOnPath(start, end, target.getLocation(), radius))
                {
                    // Passing the player as source credits the damage to them.
                    target.damage(damage, damager);
                    target.addPotionEffect(new PotionEffect(
                            PotionEffectType.BLINDNESS, 40, 0, false, false));
                    // Amplifier 1 is level II; instant damage applies at once, so 1 tick of
                    // duration is enough.
                    target.addPotionEffect(new PotionEffect(
                            PotionEffectType.INSTANT_DAMAGE, 1, 1, false, false));
                }
            }
        }
    }

    private boolean isOnPath(Location start, Location end, Location point, double tolerance)
    {
        Vector path = end.toVector().subtract(start.toVector());
        Vector toPoint = point.toVector().subtract(start.toVector());
        // Comparing the dot product with |path|² tests that the projection lies between start and
        // end. E.g. path (4,0,0) and point (2,1,0) give dot 8 ≤ 16; the cross product (0,0,4) has
        // squared length 16, so 16 / 16 = 1 < 2.25 and the point is hit.
        double along = toPoint.dot(path);
        if (along < 0 || along > path.lengthSquared()) return false;
        // |path × toPoint|² / |path|² is the squared distance from the point to the line through
        // start and end, for points between them; the product is taken on a copy, as crossProduct changes its vector.
        // A zero-length path gives 0/0 = NaN, the comparison is false, and nothing is hit.
        double distanceSquared = path.clone().crossProduct(toPoint).lengthSquared() / path.lengthSquared();
        // The test uses the entity's location, not its centre.
        return distanceSquared < tolerance * tolerance;
    }

    private boolean isWanderersSpear(ItemStack item)
    {
        // Null stacks and stacks without meta are rejected before the meta is read.
        if (item == null || !item.hasItemMeta()) return false;

        return item.getItemMeta().getPersistentDataContainer()
                .has(spearKey, PersistentDataType.BYTE);
    }

    /** Проверка на фракцию */
    @EventHandler
    public void onSlotSwitch(PlayerItemHeldEvent event)
    {
        Player player = event.getPlayer();
        // Both slots are read from the inventory by index, because the held-item change has not
        // happened yet when the event fires.
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        ItemStack oldItem = player.getInventory().getItem(event.getPreviousSlot());

        // Деактивация эффектов при смене слота с копья
        if (isWanderersSpear(oldItem)) {
            // removePotionEffect clears invisibility whatever its source, not only the spear's.
            deactivateSpear(player);
        }

        // Проверка и активация при переключении на копьё
        if (isWanderersSpear(newItem)) {
            // Any faction other than STRANGER gets the curse instead of the buff.
            if (Levels.getInstance().getFaction(player) != Levels.Faction.STRANGER) {
                curseAndDestroy(player, event.getNewSlot());
                // Cancelling keeps the previous slot selected; the spear stays in its slot until
                // the 40-tick task runs.
                event.setCancelled(true);
            } else {
                // Invisibility is granted once per switch and is not renewed while the spear stays
                // held.
                activateSpear(player);
            }
        }
    }

    /** Активация эффекта невидимости */
    private void activateSpear(Player player) {
        // Arguments: 600 ticks, amplifier 0 (level I), not ambient, no particles, icon shown.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY,
                600, // 30 секунд
                0,
                false,
                false,
                true
        ));

        // Визуальный эффект активации
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1f);
        player.spawnParticle(Particle.LARGE_SMOKE,
                player.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3, 0.02);
    }

    /** Деактивация эффекта */
    private void deactivateSpear(Player player) {
        player.removePotionEffect(PotionEffectType.INVISIBILITY);

        // Визуальный эффект деактивации
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 0.8f, 1.2f);
        player.spawnParticle(Particle.CLOUD,
                player.getLocation().add(0, 1, 0), 15, 0.4, 0.5, 0.4, 0.05);
    }

    /** Проклятие для непосвященных */
    private void curseAndDestroy(Player player, int slot) {
        // 1. Сначала показываем проклятие
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The message tasks run 20 and 40 ticks after the switch, each on its own schedule.
            player.sendMessage(ChatColor.DARK_RED + "Древнее оружие дрожит у вас в руках...");
        }, 20L); // 1 секунда

        // 2. Уничтожаем предмет через 2 секунды
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Оно рассыпается!");
            // Clears the slot by index 40 ticks later, if it still holds the spear.
            if (isWanderersSpear(player.getInventory().getItem(slot)))
                player.getInventory().setItem(slot, null);
            // The sound plays even when the slot no longer holds the spear and nothing was
            // removed.
            player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1f, 0.8f);
        }, 40L); // 2 секунды
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event)
    {
        // The event fires as the grid changes, before any item is taken, so clearing the result
        // hides the output.
        ItemStack result = event.getInventory().getResult();
        if (!isWanderersSpear(result)) return;

        Player player = (Player)event.getView().getPlayer();
        // The output is kept only for a STRANGER whose plugin.hasLevel check with 9 passes;
        // otherwise it is set to null.
        if (Levels.getInstance().getFaction(player) != Levels.Faction.STRANGER || !plugin.hasLevel(player, 9))
        {
            event.getInventory().setResult(null);
        }
    }

    /**
     * Builds the result through a throwaway instance made from Main.getInstance(), keys the recipe
     * on the plugin argument, registers it with the server and returns it.
     */
    public static ShapedRecipe SpeedSpearRecipe(JavaPlugin plugin)
    {
        SpeedSpear speedSpear = new SpeedSpear(Main.getInstance());
        ItemStack spear = speedSpear.createWanderersSpear();
        NamespacedKey key = new NamespacedKey(plugin, "speed_spear_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, spear);
        // Three rows of letters; each letter is bound to an ingredient below.
        recipe.shape("EOE",
                     "RTR",
                     "FSF");

        // ExactChoice requires the grid item to match the created item, meta included, not just
        // its material.
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createCoreOfFlight()));
        recipe.setIngredient('O', new RecipeChoice.ExactChoice(WeatherSouls.createWeatherItem("storm")));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        // Plain material choices accept any trident or echo shard.
        recipe.setIngredient('T', Material.TRIDENT);
        recipe.setIngredient('E', Material.ECHO_SHARD);

        // Adds the recipe to the server's recipe list.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
