/*
 * Implements a faction skill that places a 10-block zone at the caster's position for 400 ticks,
 * usable once per hour per player. activate checks and records the cooldown, alerts nearby allies
 * and enemies, then calls createHolyArea. createHolyArea plays opening effects and starts a timer
 * task that runs every tick. Every 20 ticks the task buffs allied players and weakens enemy
 * players inside the zone and redraws the animated particles. When the duration is reached it runs
 * explodeArea once, which heals allies and damages enemies, and then cancels itself; other living
 * entities in range are never affected.
 */
package org.example.Lore.Skills.FactionSkills.Light;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class DefenceCircle implements Skill {
    /**
     * Cooldown in seconds; 3600 s is the 60 minutes shown in the icon lore.
     */
    private static final int COOLDOWN_SECONDS = 3600;
    /**
     * Static, so the last-use time in milliseconds is shared across all DefenceCircle instances
     * and kept only in memory; a missing entry reads as 0, so a player's first use always passes
     * the check.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    @Override
    public String getId() {
        return "defense_circle";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.AQUA + "Защитный круг";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.SHIELD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Делает усиляющую вас область.",
                    ChatColor.GRAY + "Кулдаун: 60 минут"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        final long now = System.currentTimeMillis();
        final long lastUsed = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Elapsed milliseconds are truncated to whole seconds, so 3599.9 s counts as 3599 and
        // still blocks use.
        final long timePassed = (now - lastUsed) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            // Example: a last use 3000 s ago leaves 600 s, which formatTime turns into "10м 0с".
            final long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Защитный круг на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }

        // The notice radius of 20 blocks is twice the zone radius passed to createHolyArea below.
        final List<Player> playersInRange = HelpfulMethods.getPlayersInRadius(player, 20.0);

        // Уведомляем игроков в радиусе
        for (Player target : playersInRange) {
            // Ally and enemy are tested in two separate ifs rather than with else, so a target
            // matching both would get both messages, and one matching neither gets none.
            if (HelpfulMethods.isEnemy(target, player)) {
                target.sendMessage(ChatColor.AQUA + player.getName() + ChatColor.RED + " активирует защитный круг!");
            }
            if (HelpfulMethods.isAlly(target, player)) {
                target.sendMessage(ChatColor.AQUA + "Ваш союзник активирует защитный круг!");
            }
        }

        // Подтверждаем активацию игроку
        player.sendMessage(ChatColor.AQUA + "Вы активировали защитный круг");
        // The centre is the location taken at this moment, so the zone stays where the caster
        // stood and does not follow them; 400 ticks is about 20 seconds at the normal 20 ticks per
        // second.
        createHolyArea(player.getLocation(), player, 10, 400);

        // Устанавливаем кулдаун
        cooldowns.put(player.getUniqueId(), now);
    }

    /**
     * Splits a second count into minutes and leftover seconds, e.g. 125 becomes "2м 5с"; there is
     * no hours part, so 3600 shows as "60м 0с".
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }

    /**
     * Создает область защиты сияния в указанной точке
     *
     * @param center Центральная точка области
     * @param caster Игрок, создающий область
     * @param radius Радиус области
     * @param duration Длительность в тиках
     */
    public void createHolyArea(Location center, Player caster, double radius, int duration) {
        World world = center.getWorld();

        // Визуальные и звуковые эффекты при создании
        playCreationEffects(center, radius);

        // Runs with no delay and a one-tick period. With duration 400, pulses fire at ticks 0, 20,
        // …, 380 (20 pulses), and on the 401st run ticksPassed equals 400, so the area explodes
        // and the task stops.
        new BukkitRunnable() {
            private int ticksPassed = 0;
            private final String areaId = "holy_area_" + System.currentTimeMillis();

            @Override
            public void run() {
                // Если время действия истекло, взрываем область
                if (ticksPassed >= duration) {
                    // The explosion runs before cancel so the final burst happens exactly once;
                    // the return also skips the increment on that last run.
                    explodeArea(center, caster, radius);
                    this.cancel();
                    return;
                }

                // Каждые 20 тиков (1 секунда) эффекты области
                if (ticksPassed % 20 == 0) {
                    // Each pulse grants 40-tick effects while pulses come every 20 ticks, so buffs
                    // overlap and stay continuous until the last pulse at tick 380 wears off
                    // around tick 420.
                    applyAreaEffects(center, caster, radius);
                    // Working particles are drawn only on pulse ticks, so their rotation and wave
                    // advance in 20-tick jumps.
                    playWorkingEffects(center, radius, ticksPassed);
                }

                ticksPassed++;
            }
        }.runTaskTimer(Main.getInstance(), 0L, 1L);
    }

    /**
     * Воспроизводит эффекты при создании области
     */
    private void playCreationEffects(Location center, double radius) {
        World world = center.getWorld();

        // Звуковые эффекты
        world.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 0.5f);

        // Визуальные эффекты - круг из частиц на земле
        for (int i = 0; i < 360; i += 10) {
            // Ring of 36 particles, one every 10 degrees, drawn on the zone edge at the centre's
            // height.
            double angle = Math.toRadians(i);
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            Location particleLoc = new Location(world, x, center.getY(), z);

            world.spawnParticle(Particle.NAUTILUS, particleLoc, 1, 0, 0, 0, 0);
        }

        // Центральный эффект - столб света
        for (int i = 0; i < 10; i++) {
            // Ten bursts stacked 0.2 blocks apart form a column from the centre up to 1.8 blocks
            // high.
            world.spawnParticle(
                    Particle.ELECTRIC_SPARK,
                    center.clone().add(0, i * 0.2, 0),
                    5, 0.1, 0.1, 0.1, 0
            );
        }
    }

    /**
     * Применяет эффекты бафа к игрокам в зоне, дебаф для противников
     */
    private void applyAreaEffects(Location center, Player caster, double radius) {
        World world = center.getWorld();
        // Squared distances avoid a square root; with radius 10 the limit is 100. The test is
        // spherical, so height difference counts as well.
        double radiusSquared = radius * radius;

        // Scans every living entity in the world on each pulse, not only the nearby ones.
        for (LivingEntity entity : world.getLivingEntities()) {
            // Проверяем, находится ли сущность в зоне
            if (entity.getLocation().distanceSquared(center) <= radiusSquared) {

                if (entity instanceof Player) {
                    Player player = (Player)entity;

                    // Ally is tested first and enemy only in the else branch, so a player passing
                    // both tests is only buffed.
                    if (HelpfulMethods.isAlly(player, caster)) {
                        // Amplifier 1 means level II; the 40-tick length covers two pulses.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, true));
                        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 1, false, true));

                        // Визуальный эффект над игроком
                        world.spawnParticle(
                                Particle.HEART,
                                player.getLocation().add(0, 2, 0),
                                2, 0.3, 0.3, 0.3, 0
                        );
                    }
                    // Если это враг - применяем дебафы
                    else if (HelpfulMethods.isEnemy(player, caster)) {
                        // Weakness II for 40 ticks, renewed on each pulse while the enemy stays
                        // inside.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 1, false, true));

                        // Визуальный эффект над игроком
                        world.spawnParticle(
                                Particle.WITCH,
                                player.getLocation().add(0, 2, 0),
                                3, 0.3, 0.3, 0.3, 0
                        );
                    }
                }
            }
        }
    }

    /**
     * Воспроизводит визуальные эффекты во время работы области
     */
    private void playWorkingEffects(Location center, double radius, int ticksPassed) {
        World world = center.getWorld();

        // Частицы по краю круга
        int particlesCount = 10;
        // 36 degrees between the 10 edge particles.
        double angleIncrement = 360.0 / particlesCount;

        for (int i = 0; i < particlesCount; i++) {
            // The ring turns by ticksPassed × 2 degrees; since pulses come every 20 ticks, it
            // jumps 40 degrees per pulse.
            double angle = Math.toRadians(i * angleIncrement + ticksPassed * 2);
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);

            // Волнообразное смещение по Y
            double yOffset = Math.sin(Math.toRadians(ticksPassed * 3 + i * 36)) * 0.5;

            // Height is the centre plus 1 plus a wave of ±0.5, shifted 36 degrees per particle;
            // e.g. tick 0 and i = 1 give sin 36° × 0.5 ≈ 0.29.
            Location particleLoc = new Location(world, x, center.getY() + 1 + yOffset, z);
            world.spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0, 0, 0);

            // Каждые 20 тиков пускаем фейерверки на краю
            if (ticksPassed % 20 == 0 && i % 3 == 0) {
                // This method is only called on pulse ticks, so the tick test is always true here,
                // and particles 0, 3, 6 and 9 each get a firework: four per pulse.
                world.spawnParticle(Particle.FIREWORK, particleLoc, 1, 0.1, 0.1, 0.1, 0);
            }
        }

        // Вращающийся столб света на краю круга
        double centerAngle = Math.toRadians(ticksPassed * 5);
        // A three-block column circles the edge at 5 degrees per tick, which is 100 degrees
        // between pulses.
        double centerX = center.getX() + radius * Math.cos(centerAngle);
        double centerZ = center.getZ() + radius * Math.sin(centerAngle);

        for (int y = 0; y < 3; y++) {
            Location particleLoc = new Location(world, centerX, center.getY() + y, centerZ);
            world.spawnParticle(Particle.END_ROD, particleLoc, 2, 0, 0, 0, 0);
        }

        // Случайные звездочки внутри области
        for (int i = 0; i < 5; i++) {
            // Offsets span a square with sides of 2 × radius around the centre, so some stars fall
            // outside the circle, in the corners.
            double offsetX = (Math.random() - 0.5) * radius * 2;
            double offsetZ = (Math.random() - 0.5) * radius * 2;
            double offsetY = Math.random() * 2;

            Location randomLoc = center.clone().add(offsetX, offsetY, offsetZ);
            world.spawnParticle(Particle.ENCHANTED_HIT, randomLoc, 1, 0, 0, 0, 0);
        }

        // Каждые 100 тиков проигрываем звуки
        if (ticksPassed % 100 == 0) {
            // For a 400-tick area, the pulse ticks that are multiples of 100 are 0, 100, 200 and
            // 300, so the bell rings four times.
            world.playSound(center, Sound.BLOCK_BELL_USE, 0.5f, 1.5f);
        }
    }

    /**
     * Взрывает область света
     */
    private void explodeArea(Location center, Player caster, double radius) {
        World world = center.getWorld();
        double radiusSquared = radius * radius;

        // Звуковой эффект взрыва
        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);

        // Визуальный эффект
        world.spawnParticle(Particle.EXPLOSION, center, 3, 1, 1, 1, 0);

        // Случайные светящиеся частицы
        for (int i = 0; i < 20; i++) {
            // Horizontal offsets are ±radius/2, so the glow particles stay within the inner half
            // of the zone.
            world.spawnParticle(
                    Particle.GLOW,
                    center.clone().add(
                            (Math.random() - 0.5) * radius,
                            Math.random() * 2,
                            (Math.random() - 0.5) * radius
                    ),
                    1, 0, 0, 0, 0
            );
        }

        // Применяем эффекты взрыва
        for (LivingEntity entity : world.getLivingEntities()) {
            // Проверяем, находится ли сущность в зоне
            if (entity.getLocation().distanceSquared(center) <= radiusSquared) {

                if (entity instanceof Player) {
                    Player player = (Player)entity;

                    // Если это союзник - исцеляем
                    if (HelpfulMethods.isAlly(player, caster)) {
                        // Исцеление
                        double healAmount = 10;
                        // Healing is capped at max health; e.g. 15 of 20 health plus 10 gives 20,
                        // not 25.
                        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + healAmount));

                        // Визуальный эффект исцеления
                        world.spawnParticle(
                                Particle.HEART,
                                player.getLocation().add(0, 2, 0),
                                5, 0.5, 0.5, 0.5, 0
                        );

                        player.sendMessage(ChatColor.GREEN + "Священная энергия исцелила вас!");
                    }
                    // Если это враг - наносим урон
                    else if (HelpfulMethods.isEnemy(player, caster)) {
                        double damage = 10;
                        // No source entity is passed, so the damage is not tied to the caster.
                        player.damage(damage);

                        // Визуальный эффект урона
                        world.spawnParticle(
                                Particle.DAMAGE_INDICATOR,
                                player.getLocation().add(0, 1, 0),
                                10, 0.5, 0.5, 0.5, 0
                        );

                        player.sendMessage(ChatColor.DARK_RED + "Священная энергия обожгла вас!");
                    }
                }
            }
        }
    }
}
