/*
 * Implements a light-faction bow as a Bukkit listener and command handler: createBowOfLight tags a
 * bow with a byte flag under bowKey, and isBowOfLight recognises the bow by that flag alone. Each
 * shot raises a per-player stack count kept in shotStacks, capped at MAX_STACKS, and copies it
 * onto the arrow as an integer under the same key. On impact the arrow's copy sets the bonus
 * damage, and a miss clears the shooter's stacks. A sneaking right-click on a block starts a timed
 * area attack that also clears stacks, while selecting or crafting the bow is limited by faction,
 * and crafting also by level.
 */
package org.example.Items.Equipable.Weapon.Faction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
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
import org.bukkit.util.Vector;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Other.WeatherSouls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class LightingBow implements Listener, CommandExecutor {

    private final Main plugin;
    private final NamespacedKey bowKey;
    /**
     * Maps a player UUID to the number of tracked shots, from 1 to MAX_STACKS; a missing entry
     * means zero, so removing an entry is how stacks are reset.
     */
    private final HashMap<UUID, Integer> shotStacks = new HashMap<>();
    /**
     * Holds the absolute time in epoch milliseconds when the special attack becomes usable again,
     * not the time it was last used.
     */
    private final HashMap<UUID, Long> specialCooldown = new HashMap<>();

    private final int MAX_STACKS = 10;
    private final double DAMAGE_PER_STACK = 2.0;
    /**
     * In seconds; executeSpecialAttack multiplies it by 1000 before adding it to the current time.
     */
    private final int SPECIAL_COOLDOWN = 30;

    public LightingBow(Main plugin) {
        this.plugin = plugin;
        // One key serves two holders: the bow's item meta stores a BYTE flag and each fired arrow
        // stores an INTEGER stack count.
        this.bowKey = new NamespacedKey(plugin, "bow_of_light");
    }

    public ItemStack createBowOfLight() {
        ItemStack item = new ItemStack(Material.BOW);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.AQUA + "Лук Света");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Со временем священное оружие набирается силой.",
                ChatColor.GOLD + "Специальное оружие фракции."
        ));

        // Only this flag identifies the bow, so renaming it or changing the lore does not stop
        // isBowOfLight from matching.
        meta.getPersistentDataContainer().set(bowKey, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        ItemStack bow = event.getBow();
        if (!isBowOfLight(bow)) return;

        // The count is raised before it is capped: a player already at 10 computes 11, which is
        // clamped back to 10.
        int currentStacks = shotStacks.getOrDefault(player.getUniqueId(), 0) + 1;
        if (currentStacks > MAX_STACKS) currentStacks = MAX_STACKS;

        shotStacks.put(player.getUniqueId(), currentStacks);

        if (event.getProjectile() instanceof Arrow) {
            Arrow arrow = (Arrow) event.getProjectile();
            // The arrow carries the count from the moment it was fired, so later shots or a reset
            // do not change the damage of arrows already in flight.
            arrow.getPersistentDataContainer().set(bowKey, PersistentDataType.INTEGER, currentStacks);
        }

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.2f);

        player.sendActionBar(ChatColor.YELLOW + "Стаков силы: " + currentStacks + "/" + MAX_STACKS);
    }

    @EventHandler
    public void onArrowHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Arrow)) return;
        Arrow arrow = (Arrow) event.getEntity();
        if (!(arrow.getShooter() instanceof Player)) return;
        Player player = (Player) arrow.getShooter();

        // Arrows from ordinary bows, and arrows whose tag was already removed after a hit, stop
        // here.
        if (!arrow.getPersistentDataContainer().has(bowKey, PersistentDataType.INTEGER)) return;
        int stacks = arrow.getPersistentDataContainer().get(bowKey, PersistentDataType.INTEGER);

        if (event.getHitEntity() instanceof LivingEntity) {
            LivingEntity target = (LivingEntity) event.getHitEntity();

            // Example: an arrow fired at 3 stacks deals 2 + 3 × 2 = 8, and at the 10-stack cap it
            // deals 22, with the player set as the damage source.
            double damage = 2.0 + (stacks * DAMAGE_PER_STACK);
            target.damage(damage, player);

            // Durations are in ticks: glowing lasts 200 ticks (10 s) and slowness lasts 100 ticks
            // (5 s) at amplifier 1, which is level II.
            target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));

            target.getWorld().spawnParticle(Particle.END_ROD, target.getLocation(), 15, 0.5, 0.5, 0.5, 0.1);
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.5f);

            // Removing the tag makes any later hit event for this arrow fail the check above, so
            // its bonus can be applied only once.
            arrow.getPersistentDataContainer().remove(bowKey);

        } else if (arrow.getPersistentDataContainer().has(bowKey, PersistentDataType.INTEGER)) {
            // Reaching this branch means the arrow hit a block or a non-living entity; that counts
            // as a miss and drops the stacks to zero, so the next shot starts at 1.
            shotStacks.remove(player.getUniqueId());
            player.sendActionBar(ChatColor.RED + "Промах! Стаки сброшены");
        }
    }

    @EventHandler
    public void onSpecialAttack(PlayerInteractEvent event) {
        // Clicking air does not trigger the attack; the player must be sneaking and clicking a
        // block.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK ||
                !event.getPlayer().isSneaking()) return;
        // Bukkit fires this event once for each hand, so filtering to the main hand keeps a single
        // click from firing the attack twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!isBowOfLight(item)) return;

        if (specialCooldown.containsKey(player.getUniqueId())) {
            // Adding 999 before the integer division rounds the remaining time up to whole
            // seconds: 1500 ms left gives 2 and 1 ms gives 1, while an expired time gives 0 or
            // less and lets the attack through.
            long cooldownLeft = (specialCooldown.get(player.getUniqueId()) - System.currentTimeMillis() + 999) / 1000;
            if (cooldownLeft > 0) {
                player.sendActionBar(ChatColor.RED + "Спецатака перезаряжается (" + cooldownLeft + "s)");
                return;
            }
        }

        executeSpecialAttack(player);
        // The event is cancelled only when the attack runs; while the cooldown is active the click
        // returns early and keeps its normal effect on the block.
        event.setCancelled(true);
    }

    private void executeSpecialAttack(Player player) {
        // 30 × 1000 is computed in int and then widened when added to the long timestamp.
        specialCooldown.put(player.getUniqueId(), System.currentTimeMillis() + SPECIAL_COOLDOWN * 1000);

        Location center = player.getLocation();
        int radius = 20;

        player.getWorld().playSound(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2.0f, 0.7f);
        player.getWorld().spawnParticle(Particle.FLASH, center, 1);

        // The three 20s are half-sizes of a box, so entities in the corners beyond the 20-block
        // ring drawn below are still hit.
        for (Entity entity : player.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            if (entity instanceof LivingEntity && !entity.equals(player)) {
                LivingEntity living = (LivingEntity) entity;

                Vector direction = entity.getLocation().toVector()
                        .subtract(center.toVector());
                if (direction.lengthSquared() > 0) direction.normalize().multiply(2); // same position: straight up
                // Overriding Y after normalising means a height difference shortens the horizontal
                // push: a target 3 east and 4 up gives (3,4,0), which normalises and doubles to
                // (1.2,1.6,0) and ends as (1.2,0.5,0).
                direction.setY(0.5);
                living.setVelocity(direction);

                // Amplifier 255 for 100 ticks (5 s); glowing lasts twice as long as the slow.
                living.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 255));
                living.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));

                living.getWorld().spawnParticle(Particle.END_ROD, living.getLocation(), 10, 0.5, 0.5, 0.5, 0.2);
            }
        }

        // Draws 36 particles, one every 10 degrees, on a circle of radius 20 at the player's
        // height.
        for (int i = 0; i < 360; i += 10) {
            double angle = Math.toRadians(i);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location particleLoc = center.clone().add(x, 0, z);
            player.getWorld().spawnParticle(Particle.FIREWORK, particleLoc, 1, 0, 0, 0, 0.1);
        }

        player.sendActionBar(ChatColor.AQUA + "Удар Света");
        // The special attack uses up the player's shot stacks, so the next shot starts again at 1.
        shotStacks.remove(player.getUniqueId());
    }

    private boolean isBowOfLight(ItemStack item) {
        return item != null &&
                item.getType() == Material.BOW &&
                item.hasItemMeta() &&
                item.getItemMeta().getPersistentDataContainer().has(bowKey, PersistentDataType.BYTE);
    }


    @EventHandler
    public void onSlotSwitch(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());

        if (isBowOfLight(newItem)) {
            if (Levels.getInstance().getFaction(player) != Levels.Faction.LIGHT) {
                curseAndDestroy(player, event.getNewSlot());
                // Cancelling keeps the previous slot selected, so a non-light player is not left
                // holding the bow while the delayed removal is pending.
                event.setCancelled(true);
            }
        }
    }

    private void curseAndDestroy(Player player, int slot) {
        // Runs after 20 ticks (1 s); the removal below runs after 40 ticks (2 s).
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Священный лук ослепляет вас своим свечением!");
        }, 20L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Когда вы открываете глаза, лука уже нет.");
            // The slot is checked again when the task runs because the bow may have been moved in
            // the meantime; a bow moved elsewhere survives, but the sound plays either way.
            if (isBowOfLight(player.getInventory().getItem(slot)))
                player.getInventory().setItem(slot, null);
            player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1, 0.8f);

        }, 40L);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if(!isBowOfLight(result)) return;
        // The cast assumes that the crafting view belongs to a player.
        Player player = (Player) event.getView().getPlayer();

        // Both conditions must hold, light faction and level 9; clearing the result leaves the
        // ingredients in the grid.
        if(Levels.getInstance().getFaction(player) != Levels.Faction.LIGHT || !plugin.hasLevel(player, 9)){
            event.getInventory().setResult(null);
        }
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The check uses the typed label, so any other label falls through and the method still
        // returns true.
        if(label.equalsIgnoreCase("givebowoflight")){
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Только игрок может получить лук света.");
                return true;
            }

            // addItem returns the stacks that did not fit, so a player with a full inventory gets
            // the bow dropped at their feet.
            for (ItemStack leftover : player.getInventory().addItem(createBowOfLight()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            player.sendMessage(ChatColor.YELLOW + "Вы получили Лук Света.");
        }

        return true;
    }

    /**
     * A throwaway LightingBow built from Main.getInstance() is used only to create the tagged
     * result item, so its bowKey comes from that instance while the recipe key uses the plugin
     * that was passed in.
     */
    public static ShapedRecipe LightBowRecipe(JavaPlugin plugin) {
        LightingBow lightingBow = new LightingBow(Main.getInstance());
        ItemStack bow = lightingBow.createBowOfLight();

        NamespacedKey key = new NamespacedKey(plugin, "light_bow_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, bow);
        recipe.shape("SOS", "NBN", "RAR");
        // ExactChoice requires the full custom item to match, while 'B' and 'A' accept any bow or
        // enchanted golden apple by material alone.
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(SacrificeMaterials.createShardOfLight()));
        recipe.setIngredient('O', new RecipeChoice.ExactChoice(WeatherSouls.createWeatherItem("sun")));
        recipe.setIngredient('N', new RecipeChoice.ExactChoice(Souls.createNatureSoul()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(Souls.createDawnRemains()));
        recipe.setIngredient('B', Material.BOW);
        recipe.setIngredient('A', Material.ENCHANTED_GOLDEN_APPLE);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
