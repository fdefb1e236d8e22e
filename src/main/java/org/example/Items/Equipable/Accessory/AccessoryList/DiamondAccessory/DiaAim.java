/*
 * Rewards standing still with a crossbow. A right-click with a crossbow stores the current time
 * for the player, and any step of more than 0.1 blocks on one axis discards that time. A crossbow
 * shot at least five seconds after it marks the arrow with "dia_aim_charged" metadata. When a
 * marked arrow hits a living entity, players get an instant-damage effect, other mobs take 6
 * damage directly, and then the mark is cleared. The interact and shoot handlers act only when the
 * accessory is in a belt slot, and the interact, move and shoot handlers share the aiming
 * timestamps.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory;

import java.util.Arrays;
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.EmptyRings;
import org.example.Main;

public class DiaAim implements Listener, Accessory {

    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    /**
     * Both keys tag the item's persistent data: accessoryIdKey always uses Main's namespace, while
     * accessoryKey uses whichever plugin was passed in.
     */
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;
    private final Map<UUID, Long> aimingStartTime = new HashMap<>(); // Время начала целения
    /**
     * Keyed by the projectile's UUID, not the player's. An entry leaves on a hit or 600 ticks
     * after the shot, whichever comes first.
     */
    private final Map<UUID, Projectile> playerProjectiles = new HashMap<>(); // Отслеживание выпущенных снарядов

    // Настройки
    private static final double MOVEMENT_THRESHOLD = 0.1; //Порог движения
    private static final long MIN_AIM_TIME = 5000; // 5 секунд в миллисекундах

    private static final String ID = "dia_aim_acs";

    public DiaAim(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");

        // Every construction registers the instance as a listener, including the instance made
        // inside DiaAimRecipe.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack accessory = new ItemStack(Material.DIAMOND);
        ItemMeta meta = accessory.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Алмазный прицел.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Усиливает ваши стрелы, если вы не двигаетесь.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // Добавляем модель предмета
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The same ID string is stored as custom model data and, below, under accessory_id in
        // persistent data. It is also the value isDiaAimActive looks for among the player's
        // accessory IDs.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем данные аксессуара
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte)1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        accessory.setItemMeta(meta);
        return accessory;
    }

    /**
     * Linear scan over the IDs in the player's accessory slots; a null entry simply fails
     * ID.equals, so it cannot throw here.
     */
    public boolean isDiaAimActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    // Начало целения при использовании арбалета
    @EventHandler
    public void onPlayerStartAiming(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isDiaAimActive(player)) {
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        // Name substring checks, so both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK match. Each
        // right-click restarts the wait, except the one that fires a loaded crossbow mid-aim.
        if (item.getType().name().contains("CROSSBOW") && event.getAction().name().contains("RIGHT_CLICK")) {
            // The timer is left alone only when the crossbow is loaded and a timer is already
            // running. A click on an unloaded crossbow, or on a loaded one with no timer, creates
            // or overwrites the start time.
            if (item.getItemMeta() instanceof CrossbowMeta crossbowMeta && crossbowMeta.hasChargedProjectiles()
                    && aimingStartTime.containsKey(player.getUniqueId())) {
                return;
            }
            // Начинаем отсчет времени целения
            aimingStartTime.put(player.getUniqueId(), System.currentTimeMillis());
            player.sendActionBar(ChatColor.GRAY + "Прицеливание...");
        }
    }

    // Отслеживание выстрела и модификация стрелы
    @EventHandler
    public void onCrossbowShoot(EntityShootBowEvent event) {
        // Only player shooters wearing the accessory count; other entities firing crossbows are
        // ignored.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!isDiaAimActive(player)) {
            return;
        }

        if (!(event.getProjectile() instanceof Projectile projectile)) return;

        ItemStack bow = event.getBow();
        // Bows fail the same name substring test as the interact handler, so only crossbow shots
        // can be charged.
        if (bow == null || !bow.getType().name().contains("CROSSBOW")) return;

        // Проверяем время целения
        Long startTime = aimingStartTime.get(player.getUniqueId());
        // No start time means the player never aimed or has moved since aiming, so the shot stays
        // ordinary.
        if (startTime == null) return;

        long aimDuration = System.currentTimeMillis() - startTime;
        // The timer is removed whatever the outcome, so every shot needs a fresh aim. For example,
        // aiming at 10000 ms and firing at 16000 gives 6000 >= 5000 and charges the arrow, while
        // firing at 14999 gives 4999 and does not.
        aimingStartTime.remove(player.getUniqueId());

        // Проверяем, прошло ли минимальное время целения
        if (aimDuration >= MIN_AIM_TIME) {
            // Помечаем снаряд как заряженный прицелом
            projectile.setMetadata("dia_aim_charged", new FixedMetadataValue(plugin, true));
            // onProjectileHit checks the metadata flag, not the map. The task below removes the
            // map entry after 600 ticks, 30 seconds at the normal 20 ticks per second.
            playerProjectiles.put(projectile.getUniqueId(), projectile);

            player.sendActionBar(ChatColor.GOLD + "Стрела заряжена прицелом!");
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.5f);

            // Убираем стрелу из отслеживания через время
            new BukkitRunnable() {
                @Override
                public void run() {
                    playerProjectiles.remove(projectile.getUniqueId());
                }
            }.runTaskLater(plugin, 600);
        }
    }

    // Обработка попадания заряженной стрелы
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Projectile projectile)) return;
        // Projectiles without the flag, meaning every uncharged shot and every projectile from
        // other sources, pass through this handler with no effect.
        if (!projectile.hasMetadata("dia_aim_charged")) return;

        Player shooter = null;
        if (projectile.getShooter() instanceof Player) {
            shooter = (Player) projectile.getShooter();
        }

        // A hit on a block or a non-living entity deals no extra damage, but the lines after this
        // block still clear the flag and the map entry.
        if (event.getHitEntity() instanceof LivingEntity target) {
            // Наносим мгновенный урон (3 сердца = 6 урона)
            if (target instanceof Player targetPlayer) {
                // Players get a one-tick Instant Damage effect at amplifier 0 instead of direct
                // damage, so the game's potion damage rules decide the amount.
                targetPlayer.addPotionEffect(new PotionEffect(
                        PotionEffectType.INSTANT_DAMAGE,
                        1, 0
                ));

                targetPlayer.sendActionBar(ChatColor.RED + "Вы получили мгновенный урон от заряженной стрелы!");
                targetPlayer.getWorld().spawnParticle(
                        Particle.DAMAGE_INDICATOR,
                        targetPlayer.getLocation().add(0, 1, 0),
                        10, 0.3, 0.5, 0.3, 0
                );
                targetPlayer.getWorld().playSound(targetPlayer.getLocation(),
                        Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
            } else {
                // Для мобов напрямую наносим урон
                target.damage(6.0, shooter);

                target.getWorld().spawnParticle(
                        Particle.CRIT,
                        target.getLocation().add(0, 1, 0),
                        10, 0.3, 0.5, 0.3, 0
                );
            }

            // The shooter stays null when the projectile did not come from a player, and then no
            // confirmation message is sent.
            if (shooter != null) {
                shooter.sendActionBar(ChatColor.GREEN + "Попадание заряженной стрелой!");
            }
        }

        // Clearing the flag means a later hit event from the same projectile cannot apply the
        // bonus a second time.
        projectile.removeMetadata("dia_aim_charged", plugin);
        playerProjectiles.remove(projectile.getUniqueId());
    }

    // Отслеживание движения для сброса концентрации
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Players who are not aiming skip the distance math. This handler does not check the
        // accessory itself, because only the interact handler, which does check it, adds timers.
        if (!aimingStartTime.containsKey(playerId)) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;

        // Each axis is compared per move event, not summed over time. A step from x 10.00 to 10.15
        // differs by 0.15 and resets aiming, while several steps of 0.05 each never do. Turning
        // the head changes no coordinate, so the timer is kept.
        boolean movedHorizontally = Math.abs(from.getX() - to.getX()) > MOVEMENT_THRESHOLD ||
                Math.abs(from.getZ() - to.getZ()) > MOVEMENT_THRESHOLD;
        boolean movedVertically = Math.abs(from.getY() - to.getY()) > MOVEMENT_THRESHOLD;

        if (movedHorizontally || movedVertically) {
            aimingStartTime.remove(playerId);
            player.sendActionBar(ChatColor.RED + "Концентрация прицеливания сброшена!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.5f, 1.0f);
        }
    }

    public static ShapedRecipe DiaAimRecipe(JavaPlugin plugin) {
        // The recipe result comes from a second instance built on Main rather than on the plugin
        // argument, and its constructor also registers it as a listener.
        DiaAim diaAim = new DiaAim(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack result = diaAim.getItem();

        NamespacedKey key = new NamespacedKey(plugin, "dia_aim");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Tinted glass sits top right, the middle row holds two diamonds and the ring, and sticks
        // fill the bottom corners; the blank cells must stay empty.
        recipe.shape(
                "  G",
                "DDR",
                "S S"
        );

        recipe.setIngredient('G', Material.TINTED_GLASS);
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('S', Material.STICK);
        // ExactChoice accepts only an item matching the stack from EmptyRings.createDiamondRing,
        // not merely an item of its material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(EmptyRings.createDiamondRing()));

        // The recipe is added to the server here, so the caller gets back a recipe that is already
        // registered.
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
