/*
 * Implements a talisman with three charges that, when used, sets up a glowing area for ten
 * seconds. createDawnTalisman tags a blaze powder stack with a marker and an integer charge count.
 * DawnTalismanRecipe registers the shaped recipe producing it, and onCraft clears that result for
 * players outside the LIGHT faction or failing the level check. Sneak-right-clicking spends one
 * charge, schedules that charge's return five minutes later and drops an unpickable lava bucket
 * below the player that serves as the area's centre. Each second the area damages nearby monsters
 * and buffs nearby LIGHT-faction players.
 */
package org.example.Items.Usable.Talisman;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class DawnTalisman implements Listener {
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    public static ItemStack createDawnTalisman() {
        ItemStack item = new ItemStack(Material.BLAZE_POWDER);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(ChatColor.AQUA + "Талисман Рассвета");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Разгоняет тьму вокруг вас.",
                ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + "3/3",
                ChatColor.GOLD + "Талисман."
        ));
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS,ItemFlag.HIDE_ATTRIBUTES);

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "dawn_talisman");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        NamespacedKey chargeKey = new NamespacedKey(Main.getInstance(), "dawn_talisman_charges");
        // The charge count lives under its own key beside the marker. The lore line only displays
        // it and is rewritten whenever the count changes.
        meta.getPersistentDataContainer().set(chargeKey, PersistentDataType.INTEGER, 3);

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onPlayerUseDawnTalisman(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || item.getType() != Material.BLAZE_POWDER) return;
        if (!(item.hasItemMeta())) return;

        ItemMeta meta = item.getItemMeta();

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "dawn_talisman");
        if (!meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE)) return;

        if (!event.getAction().toString().contains("RIGHT_CLICK")) return;
        if(!player.isSneaking()) return;


        NamespacedKey chargeKey = new NamespacedKey(Main.getInstance(), "dawn_talisman_charges");
        // A marked stack with no charge key is treated as full, at 3.
        int charges = meta.getPersistentDataContainer().getOrDefault(chargeKey, PersistentDataType.INTEGER, 3);

        if (charges <= 0) {
            player.sendMessage("§cТалисман исчерпал все заряды.");
            return;
        }

        // Example: 3 charges become 2 and the lore reads 2/3. The meta has to be written back with
        // setItemMeta because getItemMeta returns a copy.
        meta.getPersistentDataContainer().set(chargeKey, PersistentDataType.INTEGER, charges - 1);
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Разгоняет тьму вокруг вас.",
                ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + (charges - 1) + "/3",
                ChatColor.GOLD + "Талисман."
        ));
        item.setItemMeta(meta);

        // Each use schedules its own restoring task 6000 ticks later, five minutes at 20 ticks per
        // second. The task edits the same ItemStack object taken from the event and adds one
        // charge, capped at 3, so three uses in a row schedule three separate refills.
        new BukkitRunnable() {
            @Override
            public void run() {
                ItemMeta updatedMeta = item.getItemMeta();
                if (updatedMeta == null) return;
                // Here a missing key reads as 0, unlike the default of 3 used on activation.
                int current = updatedMeta.getPersistentDataContainer().getOrDefault(chargeKey, PersistentDataType.INTEGER, 0);
                if (current < 3) {
                    updatedMeta.getPersistentDataContainer().set(chargeKey, PersistentDataType.INTEGER, current + 1);
                    updatedMeta.setLore(Arrays.asList(
                            ChatColor.GRAY + "Разгоняет тьму вокруг вас.",
                            ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + (current + 1) + "/3",
                            ChatColor.GOLD + "Талисман."
                    ));
                    item.setItemMeta(updatedMeta);
                }
            }
        }.runTaskLater(Main.getInstance(), 6000L);

        // Поведение талисмана
        Location loc = player.getLocation().clone().subtract(0, 1, 0);
        // The anchor is dropped one block below the player's feet. An unlimited pickup delay and
        // invulnerability keep it from being collected or destroyed, and its location is the
        // centre of the effect.
        Item lavaBucket = loc.getWorld().dropItem(loc, new ItemStack(Material.LAVA_BUCKET));
        lavaBucket.setPickupDelay(Integer.MAX_VALUE);
        lavaBucket.setInvulnerable(true);
        lavaBucket.setCustomName(ChatColor.GOLD + "Светящийся талисман");
        lavaBucket.setCustomNameVisible(false);

        new BukkitRunnable() {
            int ticks = 0;
            // The task runs every 20 ticks and adds 20 to ticks on each run, so it makes ten runs
            // before removing the anchor at 200.
            final int durationTicks = 20 * 10; // 10 секунд

            @Override
            public void run() {
                // If the anchor entity is dead or no longer valid, the effect stops early.
                if (lavaBucket.isDead() || !lavaBucket.isValid()) {
                    cancel();
                    return;
                }

                Location center = lavaBucket.getLocation();
                center.getWorld().spawnParticle(Particle.END_ROD, center.clone().add(0, 0.5, 0), 5, 1, 0.5, 1, 0.05);

                double radius = 10;
                // A step of PI/12 draws 24 particles evenly around a 10-block circle that marks
                // the edge of the area.
                for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 12) {
                    double x = radius * Math.cos(angle);
                    double z = radius * Math.sin(angle);
                    Location ringLoc = center.clone().add(x, 0.5, z);
                    ringLoc.getWorld().spawnParticle(Particle.END_ROD, ringLoc, 1, 0, 0, 0, 0);
                }

                // getNearbyEntities takes half-sizes, so this scans a 20-block cube centred on the
                // anchor, which reaches past the drawn circle at its corners.
                for (Entity entity : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
                    // Monster is a LivingEntity subtype, so the cast holds; each monster in range
                    // takes 1 damage per run, once a second.
                    if (entity instanceof Monster) {
                        ((LivingEntity) entity).damage(1);
                    }

                    if (entity instanceof Player target) {
                        if (Levels.getInstance().getFaction(target) == Levels.Faction.LIGHT) {
                            // Effects last 60 ticks (3 seconds) at level I, ambient and without
                            // particles. Reapplying them each second keeps them up only while a
                            // LIGHT player, the user included, stays in range.
                            target.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0, true, false));
                            target.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 0, true, false));
                        }
                    }
                }

                ticks += 20;
                if (ticks >= durationTicks) {
                    lavaBucket.remove();
                    cancel();
                }
            }
        }.runTaskTimer(Main.getInstance(), 0, 20);

        // The message and effects are sent at the player's position, not the anchor's.
        player.sendMessage(ChatColor.AQUA + "Вы активировали Талисман Рассвета! Свет освещает ваш путь.");
        player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 30, 0.5, 1, 0.5, 0.1);
        player.playSound(player.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1f, 1f);
    }


    /**
     * Registers and returns the recipe. A, R and S need exact copies of the custom items, N
     * accepts any netherrack, and the recipe key reuses the marker name.
     */
    public static ShapedRecipe DawnTalismanRecipe(JavaPlugin p) {

        DawnTalisman dawnTalismanInstance = new DawnTalisman();
        ItemStack talisman = DawnTalisman.createDawnTalisman();
        NamespacedKey key = new NamespacedKey(p, "dawn_talisman");
        ShapedRecipe recipe = new ShapedRecipe(key, talisman);
        recipe.shape(
                "AAA",
                "RNR",
                "SSS"
        );
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createDawnRemains()));
        recipe.setIngredient('N', Material.NETHERRACK);
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(SacrificeMaterials.createShardOfLight()));
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    public boolean isDawnTal(ItemStack item) {
        if (item == null || item.getType() != Material.BLAZE_POWDER) {
            return false;
        }

        if (!item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "dawn_talisman");

        // Only the marker's presence is tested, so a talisman at zero charges still counts.
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent e){
        ItemStack result = e.getInventory().getResult();
        // Results without the marker are left alone.
        if(!(isDawnTal(result))){
            return;
        }

        Player p = (Player) e.getView().getPlayer();

        // The crafter needs the LIGHT faction and a true hasLevel(p, 6); otherwise the output slot
        // is emptied.
        if(Levels.getInstance().getFaction(p) != Levels.Faction.LIGHT || !Main.getInstance().hasLevel(p,6)){
            e.getInventory().setResult(null);
        }



    }

}
