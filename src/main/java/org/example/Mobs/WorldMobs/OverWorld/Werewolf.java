/*
 * Turns about one in twenty zombie spawns into a custom husk called a werewolf, with raised
 * health, damage and armor, and runs its behaviour and loot from event handlers. spawnWerewolf
 * starts a repeating task that, while the husk lives and has a target, may call dashAttack.
 * dashAttack launches the husk at a player and starts a per-tick task that calls
 * applyBleedingEffect on contact. onWerewolfDeath recognises the mob only by its red custom name,
 * so that name must stay identical to the one set at spawn.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Mobs.WerewolfClaw;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Material.Blood;
import org.example.Main;

public class Werewolf implements Listener {
    private final JavaPlugin plugin;
    private final Random random = new Random();

    public Werewolf(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onZombieSpawn(EntitySpawnEvent event) {
        // Only the zombie type is checked, so the husk spawned below does not pass back through
        // this handler.
        if (event.getEntityType() != EntityType.ZOMBIE) return;

        // 5% шанс
        if (random.nextDouble() > 0.05) return;

        event.setCancelled(true);
        spawnWerewolf(event.getLocation());
    }

    public void spawnWerewolf(Location loc) {
        Husk werewolf = (Husk) loc.getWorld().spawnEntity(loc, EntityType.HUSK);
        werewolf.setCustomName(ChatColor.RED + "Оборотень");
        werewolf.setCustomNameVisible(true);
        werewolf.setAdult();
        // Max health is raised before setHealth because health above the current maximum is
        // rejected; 40 is twice a default zombie's 20.
        werewolf.getAttribute(Attribute.MAX_HEALTH).setBaseValue(40.0);
        werewolf.setHealth(40.0);
        werewolf.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(4.0);
        werewolf.getAttribute(Attribute.ARMOR).setBaseValue(4.0);
        werewolf.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        // Clearing equipment and then adding only a leather chestplate leaves the hands empty, and
        // disabling pickup keeps them that way.
        werewolf.getEquipment().clear();
        werewolf.getEquipment().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
        werewolf.setCanPickupItems(false);

        // Логика рывка каждые 5 секунд
        new BukkitRunnable() {
            @Override
            public void run() {
                // Cancelling once the husk is dead stops this timer; without it the task would
                // keep firing every 100 ticks for an entity that is gone.
                if (werewolf.isDead()) {
                    cancel();
                    return;
                }

                // 50% шанс выполнить рывок
                if (werewolf.getTarget() != null && Math.random() <= 0.5) {
                    dashAttack(werewolf);
                }
            }
        }.runTaskTimer(plugin, 100L, 100L); // каждые 5 секунд (100 тиков)
    }

    /**
     * Husk is a Zombie subtype, so spawnWerewolf passes its husk here directly.
     */
    private void dashAttack(Zombie werewolf) {
        // Рывок только на игроков
        if (!(werewolf.getTarget() instanceof Player)) return;
        Player target = (Player) werewolf.getTarget();

        Location startLocation = werewolf.getLocation().clone();
        Vector direction = target.getLocation().subtract(werewolf.getLocation()).toVector().normalize();
        // Direction is a unit vector toward the player, scaled to 1.5 with the vertical part
        // replaced by a small hop: a player 3 blocks due east gives (1, 0, 0) and a velocity of
        // (1.5, 0.2, 0).
        werewolf.setVelocity(direction.multiply(1.5).setY(0.2)); // Скорость рывка

        // Визуальные эффекты рычания
        werewolf.getWorld().playSound(werewolf.getLocation(), Sound.ENTITY_WOLF_GROWL, 1.0f, 0.8f);
        werewolf.getWorld().spawnParticle(Particle.DUST, werewolf.getLocation(), 20, 0.5, 0.5, 0.5, new Particle.DustOptions(Color.RED, 1.0f));

        // Проверка столкновения при рывке
        new BukkitRunnable() {
            // Checked every tick from the moment of the dash, ending on the first of three things:
            // contact within 2 blocks, drifting more than 10 blocks from the start, or 20 ticks
            // passing.
            private int ticks = 0;
            private final int maxTicks = 20; // Максимум 1 секунда для рывка
            private final double attackRange = 2.0;

            @Override
            public void run() {
                // Если рядом с целью, наносим эффект кровотечения
                if (werewolf.getLocation().distance(target.getLocation()) <= attackRange) {
                    applyBleedingEffect(target);
                    cancel();
                    return;
                }

                // Если оборотень далеко от начальной точки рывка, отказываемся от атаки
                if (werewolf.getLocation().distance(startLocation) > 10.0) {
                    cancel();
                    return;
                }

                ticks++;
                if (ticks >= maxTicks) {
                    cancel(); // Останавливаем рывок после определенного времени
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Poison lasting 100 ticks, five seconds, at amplifier 0 plays the role of bleeding, and its
     * particles are shown.
     */
    private void applyBleedingEffect(Player target) {
        target.sendMessage(ChatColor.DARK_RED + "Оборотень ранил вас, вызывая кровотечение!");
        target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0, false, true)); // Эффект кровотечения (отрава)
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.8f);
        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3, 0.0);
    }

    @EventHandler
    public void onWerewolfDeath(EntityDeathEvent event) {
        // Проверяем, является ли умерший моб оборотнем
        if (!(event.getEntity() instanceof Husk)) return;

        Husk werewolf = (Husk) event.getEntity();
        // The exact coloured name set in spawnWerewolf is the only test, so any husk given that
        // same name is treated as a werewolf too.
        if (!werewolf.getName().equals(ChatColor.RED + "Оборотень")) return;

        Player killer = werewolf.getKiller();

        if (killer != null) {
            ItemStack handItem = killer.getInventory().getItemInMainHand();
            // Killing it with an empty main hand grants the werewolf_fist advancement.
            if (handItem == null || handItem.getType() == Material.AIR) {
                Main.getInstance().getAdvancementManager().grantAdvancement(killer, "werewolf_fist");
            }
        }

        // Очищаем стандартные дроп предметы
        event.getDrops().clear();

        // Добавляем опыт
        event.setDroppedExp(15 + random.nextInt(10));

        //Выпадение когтей 20%
        if (random.nextDouble() < 0.2) {
            // The claw and blood rolls are separate draws, so a kill can drop both, one or
            // neither; the experience set just above is 15 plus a draw of 0 to 9, giving 15 to 24.
            WerewolfClaw claw = new WerewolfClaw(Main.getInstance(), new BeltItem(Main.getInstance()));
            ItemStack wolfClaw = claw.getItem();
            event.getDrops().add(wolfClaw);
        }

        //Выпадение крови 25%
        if (random.nextDouble() < 0.25) {
            ItemStack bloodBottle = Blood.createBlood();
            event.getDrops().add(bloodBottle);
        }
    }
}
