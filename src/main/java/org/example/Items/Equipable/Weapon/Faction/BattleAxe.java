/*
 * Defines a faction netherite axe, marked by a byte stored under the "blood_axe" persistent-data
 * key, and the event handlers that give it its behaviour. Each event handler returns early unless
 * isBloodAxe accepts the item involved. Melee hits get a fixed damage with random crits and
 * poison, and sneak-right-click launches an area knock-up limited by a per-player cooldown.
 * Switching to the axe outside the DEATH faction is cancelled and punished, and the crafting
 * result is cleared for the wrong faction or level. The dealingSpecialDamage flag lets the area
 * attack's own hits pass through the melee handler unchanged.
 */
package org.example.Items.Equipable.Weapon.Faction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Items.Material.Blood;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class BattleAxe implements Listener, CommandExecutor {

    private final Main plugin;
    private final NamespacedKey axeKey;
    /**
     * Maps a player's UUID to the epoch-millisecond time their special attack is ready again;
     * entries are overwritten, not removed, and an expired entry simply yields a non-positive
     * remainder.
     */
    private final HashMap<UUID, Long> specialCooldown = new HashMap<>();
    private final Random random = new Random();
    /**
     * True only while executeSpecialAttack calls living.damage, which fires the damage event with
     * the player as damager; onEntityDamage sees the flag and leaves the 6.0 special damage alone.
     */
    private boolean dealingSpecialDamage = false;

    // Настройки способностей
    private final double BASE_DAMAGE = 8.0;
    private final double CRIT_MULTIPLIER = 2.0;
    /**
     * Used as a percent for two independent rolls, crit and bleed, so each has a 10% chance and
     * both land on roughly 1% of hits.
     */
    private final int BLEED_CHANCE = 10; // 10% шанс кровотечения
    private final int BLEED_DURATION_MIN = 2;
    private final int BLEED_DURATION_MAX = 5;
    /**
     * In seconds; executeSpecialAttack multiplies it by 1000 to get milliseconds.
     */
    private final int SPECIAL_COOLDOWN = 25;
    private final int SPECIAL_RADIUS = 5;
    private final double SPECIAL_UPWARD_FORCE = 1.2;
    private final double SPECIAL_DAMAGE = 6.0;

    public BattleAxe(Main plugin) {
        this.plugin = plugin;
        this.axeKey = new NamespacedKey(plugin, "blood_axe");
    }

    /* =========================
       ИНИЦИАЛИЗАЦИЯ ТОПОРА
       ========================= */

    public ItemStack createBloodAxe() {
        ItemStack item = new ItemStack(Material.NETHERITE_AXE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_RED + "Кровавый Топор");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Напитан кровью своих жертв.",
                ChatColor.GOLD + "Специальное оружие фракции."
        ));

        // Only the key's presence is checked by isBloodAxe, so the stored value 1 itself carries
        // no meaning.
        meta.getPersistentDataContainer().set(axeKey, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    /* =========================
       УРОН И КРОВОТЕЧЕНИЕ
       ========================= */

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        ItemStack item = player.getInventory().getItemInMainHand();

        // Any damage dealt while holding the axe, other than the special attack's, is replaced by
        // the values below, whatever the vanilla amount was.
        if (!isBloodAxe(item)) return;
        if (dealingSpecialDamage) return;

        // Базовый урон
        event.setDamage(BASE_DAMAGE);

        // Критический удар
        if (random.nextInt(100) < BLEED_CHANCE) {
            // With the fixed base this turns 8.0 into 16.0.
            event.setDamage(event.getDamage() * CRIT_MULTIPLIER);
            player.sendActionBar(ChatColor.DARK_RED + "Критический удар!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.8f);
            player.spawnParticle(Particle.CRIT, event.getEntity().getLocation(), 20, 0.5, 0.5, 0.5, 0.5);
        }

        // Кровотечение
        if (random.nextInt(100) < BLEED_CHANCE && event.getEntity() instanceof LivingEntity) {
            LivingEntity target = (LivingEntity) event.getEntity();
            // nextInt(4) + 2 gives 2 to 5 seconds, which becomes 40 to 100 ticks; amplifier 2 is
            // Poison III.
            int duration = random.nextInt(BLEED_DURATION_MAX - BLEED_DURATION_MIN + 1) + BLEED_DURATION_MIN;
            target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, duration * 20, 2, false, true, true));
            player.sendActionBar(ChatColor.RED + "Кровотечение нанесено!");
            target.getWorld().spawnParticle(Particle.DUST, target.getLocation().add(0, 1, 0), 15,
                    new Particle.DustOptions(Color.RED, 1.5f));
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_SLIME_SQUISH, 0.8f, 0.5f);
        }
    }

    /* =========================
       СПЕЦИАЛЬНАЯ АТАКА ШИФТ+ПКМ
       ========================= */

    @EventHandler
    public void onSpecialAttack(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!event.getPlayer().isSneaking()) return;
        // The interact event can fire once per hand, so only the main-hand event triggers the
        // attack.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!isBloodAxe(item)) return;

        // Проверка кулдауна
        if (specialCooldown.containsKey(player.getUniqueId())) {
            // Rounded up to whole seconds, so 24,600 ms left shows "25s" and any time left blocks the attack.
            long cooldownLeft = (specialCooldown.get(player.getUniqueId()) - System.currentTimeMillis() + 999) / 1000;
            if (cooldownLeft > 0) {
                player.sendActionBar(ChatColor.RED + "Кровавый Вихрь через " + cooldownLeft + "s");
                return;
            }
        }

        executeSpecialAttack(player);
        // Cancelled only after the attack runs, which stops the click's normal axe use on a block;
        // a click during cooldown proceeds normally.
        event.setCancelled(true);
    }

    private void executeSpecialAttack(Player player) {
        // For example, a click at time T sets readiness to T + 25,000 ms.
        specialCooldown.put(player.getUniqueId(), System.currentTimeMillis() + SPECIAL_COOLDOWN * 1000);

        Location center = player.getLocation();
        player.getWorld().playSound(center, Sound.ENTITY_RAVAGER_ROAR, 2f, 0.7f);
        player.spawnParticle(Particle.BLOCK_CRUMBLE, center, 50, 1, 1, 1, 0.5, Material.REDSTONE_BLOCK.createBlockData());
        player.spawnParticle(Particle.SWEEP_ATTACK, center, 10, 1, 1, 1, 0.0);

        // The half-extents of 5 make a 10×10×10 box around the player's feet, not a sphere.
        for (Entity entity : player.getWorld().getNearbyEntities(center, SPECIAL_RADIUS, SPECIAL_RADIUS, SPECIAL_RADIUS)) {
            if (!(entity instanceof LivingEntity)) continue;
            LivingEntity living = (LivingEntity) entity;
            // The player is inside their own box, so they are skipped to avoid launching and
            // damaging themselves.
            if (entity.equals(player)) continue;

            // Подбрасываем мобов вверх
            living.setVelocity(new Vector(0, SPECIAL_UPWARD_FORCE, 0));

            // Урон
            dealingSpecialDamage = true;
            // The finally block resets the flag even if damage throws, so later melee hits are not
            // left unmodified.
            try {
                living.damage(SPECIAL_DAMAGE, player);
            } finally {
                dealingSpecialDamage = false;
            }

            // Замедление
            living.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, false, true));

            // Кровавые частицы
            living.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, living.getLocation(), 15, 0.5, 0.5, 0.5, 0);

            // Через 1 сек бросаем вниз
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!living.isValid()) return;
                    if (living.isOnGround()) return;
                    living.setVelocity(new Vector(0, -1, 0));
                    living.setFallDistance(10);
                }
            }.runTaskLater(plugin, 20L);
        }

        player.sendActionBar(ChatColor.DARK_RED + "Кровавый Вихрь");
    }

    /* =========================
       ПРОВЕРКА СМЕНЫ СЛОТА
       ========================= */

    private boolean isBloodAxe(ItemStack item) {
        // Null and material are checked before the meta, so plain axes and empty slots never reach
        // the container lookup.
        if (item == null || item.getType() != Material.NETHERITE_AXE) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(axeKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onSlotSwitch(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Reads the slot being switched to, since the held item has not changed yet when this
        // event fires.
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        if (!isBloodAxe(newItem)) return;

        Levels.Faction faction = Levels.getInstance().getFaction(player);
        if (faction == Levels.Faction.DEATH) return;

        // Cancelling keeps the previous slot selected, and the punishment runs from the scheduled
        // tasks.
        curseAndDestroy(player, event.getNewSlot());
        event.setCancelled(true);
    }

    private void curseAndDestroy(Player player, int slot) {
        // Both warning messages are scheduled for one second later.
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                player.sendMessage(ChatColor.DARK_RED + "Топор вам неподвластен..."), 20);

        Bukkit.getScheduler().runTaskLater(plugin, () ->
                player.sendMessage(ChatColor.DARK_RED + "Он вырывается из ваших рук!"), 20);

        // Two seconds after the switch the player takes 12.0 damage; an axe moved to a different
        // slot in the meantime is not removed.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Топор раскручивается, и попадает по вам!");
            player.damage(12.0);
            // Clears that slot two seconds after the switch, if it still holds the axe.
            if (isBloodAxe(player.getInventory().getItem(slot)))
                player.getInventory().setItem(slot, null);
            player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1f, 0.8f);
        }, 40);
    }

    /* =========================
       РЕЦЕПТ И ВЫДАЧА
       ========================= */

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        // A result built by createBloodAxe carries the marker key, so this matches the recipe
        // registered by BattleAxeRecipe.
        ItemStack result = event.getInventory().getResult();
        if (!isBloodAxe(result)) return;

        Player player = (Player) event.getView().getPlayer();

        // Clearing the result leaves the grid visible but gives nothing to take.
        if (Levels.getInstance().getFaction(player) != Levels.Faction.DEATH) {
            event.getInventory().setResult(null);
            return;
        }

        // The result is cleared whenever the plugin's hasLevel check for 9 returns false.
        if (!plugin.hasLevel(player, 9)) {
            event.getInventory().setResult(null);
            return;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Acts only when the typed label is givebloodaxe; any other label returns true without
        // doing anything.
        if (label.equalsIgnoreCase("givebloodaxe")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Только игрок может получить кровавый топор.");
                return true;
            }
            Player player = (Player) sender;
            // addItem returns the stacks that did not fit, which are dropped at the player's feet
            // so the axe is not lost with a full inventory.
            for (ItemStack leftover : player.getInventory().addItem(createBloodAxe()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            player.sendMessage(ChatColor.DARK_RED + "Вы получили Кровавый Топор.");
        }
        return true;
    }

    public static ShapedRecipe BattleAxeRecipe(JavaPlugin plugin) {
        // A separate instance built on Main.getInstance() is used only to build the result item;
        // its marker key comes from that plugin, so the crafted axe is recognized by listeners
        // built on the same instance.
        BattleAxe battleAxe = new BattleAxe(Main.getInstance());
        ItemStack axe = battleAxe.createBloodAxe();

        NamespacedKey key = new NamespacedKey(plugin, "battle_axe_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, axe);

        recipe.shape(
                "BNB",
                "NSN",
                "CSC"
        );

        // ExactChoice requires the slot to match the full item from Blood.createBlood, not just
        // its material.
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createBlood()));
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('C', Material.END_CRYSTAL);

        // Registers the recipe with the server; the returned recipe is for the caller's own use.
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
