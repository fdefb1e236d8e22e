/*
 * Builds four tagged iron armor pieces and applies set effects to players wearing all four. Each
 * static factory stores a byte flag under its own key, and isFullSet checks those same key names
 * through hasNightTag, so both lists of key strings must match. Movement events refresh
 * time-of-day potion effects, and player-versus-player hits can, at random, blind and slow an
 * enemy attacker. Time of day and ally or enemy status come from HelpfulMethods.
 */
package org.example.Items.Equipable.Armor;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

/**
 * Both handlers need this class registered as a listener; the factories are static and usable
 * without an instance.
 */
public class NightSet implements Listener {

    /**
     * Used only for the one-in-ten blind roll in getDamageInSet.
     */
    Random random = new Random();

    /**
     * Helmet piece: +2 armor in the head slot, key night_helmet; the full set totals 2+6+5+2 = 15
     * armor and, unlike the glitch set, adds no toughness.
     */
    public static ItemStack nightHelmet() {
        ItemStack helmet = new ItemStack(Material.IRON_HELMET);
        ItemMeta meta = helmet.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Теневой шлем");
        meta.setLore(List.of(
                ChatColor.GRAY + "Вы идеально скрываетесь в ночи, но днём...",
                ChatColor.GOLD + "Часть комплекта Ночной брони."
        ));
        helmet.setItemMeta(meta);
        AttributeModifier mod = new AttributeModifier(UUID.randomUUID(), "generic.armor", 2, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HEAD);
        meta.addAttributeModifier(Attribute.ARMOR, mod);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "night_helmet");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        // The meta must be written back after the modifier and tag are added, or they never reach
        // the stack.
        helmet.setItemMeta(meta);
        return helmet;
    }
    /**
     * Chestplate piece: +6 armor in the chest slot, key night_chestplate.
     */
    public static ItemStack nightChestplate() {
        ItemStack chest = new ItemStack(Material.IRON_CHESTPLATE);
        ItemMeta meta = chest.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Теневой нагрудник");
        meta.setLore(List.of(
                ChatColor.GRAY + "Вы идеально скрываетесь в ночи, но днём...",
                ChatColor.GOLD + "Часть комплекта Ночной брони."
        ));
        chest.setItemMeta(meta);
        AttributeModifier mod = new AttributeModifier(UUID.randomUUID(), "generic.armor", 6, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.CHEST);
        meta.addAttributeModifier(Attribute.ARMOR, mod);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "night_chestplate");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        chest.setItemMeta(meta);
        return chest;
    }
    /**
     * Leggings piece: +5 armor in the legs slot, key night_leggings.
     */
    public static ItemStack nightLeggings() {
        ItemStack legg = new ItemStack(Material.IRON_LEGGINGS);
        ItemMeta meta = legg.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Теневые поножи");
        meta.setLore(List.of(
                ChatColor.GRAY + "Вы идеально скрываетесь в ночи, но днём...",
                ChatColor.GOLD + "Часть комплекта Ночной брони."
        ));
        legg.setItemMeta(meta);
        AttributeModifier mod = new AttributeModifier(UUID.randomUUID(), "generic.armor", 5, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.LEGS);
        meta.addAttributeModifier(Attribute.ARMOR, mod);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "night_leggings");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        legg.setItemMeta(meta);
        return legg;
    }
    /**
     * Boots piece: +2 armor in the feet slot, key night_boots.
     */
    public static ItemStack nightBoots() {
        ItemStack boots = new ItemStack(Material.IRON_BOOTS);
        ItemMeta meta = boots.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Теневые ботинки");
        meta.setLore(List.of(
                ChatColor.GRAY + "Вы идеально скрываетесь в ночи, но днём...",
                ChatColor.GOLD + "Часть комплекта Ночной брони."
        ));
        boots.setItemMeta(meta);
        AttributeModifier mod = new AttributeModifier(UUID.randomUUID(), "generic.armor", 2, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.FEET);
        meta.addAttributeModifier(Attribute.ARMOR, mod);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "night_boots");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        boots.setItemMeta(meta);
        return boots;
    }

    /**
     * PlayerMoveEvent fires on every small movement or head turn, so the 100-tick effects (5
     * seconds at 20 ticks per second) keep being renewed while the player moves and run out about
     * 5 seconds after they stop.
     */
    @EventHandler
    public void getEffectsInSet(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isFullSet(player)) return;
        // The night and day checks are separate ifs, so each one that HelpfulMethods reports true
        // applies its own effects; amplifier 0 means level I.
        if (HelpfulMethods.isNightTime(player.getWorld())) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0));
        }
        if (HelpfulMethods.isDay(player.getWorld())) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
        }
    }
    /**
     * Only player-on-player hits count, and only the victim's set matters; the damage amount
     * itself is never changed.
     */
    @EventHandler
    public void getDamageInSet(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
            Player player = (Player) event.getEntity();
            Player damager = (Player) event.getDamager();
            if (!isFullSet(player)) return;
            // nextDouble is in [0, 1), so rand <= 0.10 passes about one hit in ten; e.g. 0.07
            // triggers the effect and 0.25 does nothing.
            double rand = random.nextDouble();
            if (rand <= 0.10) {
                // Allies are skipped, and a player who is neither ally nor enemy also gets
                // nothing, since only the isEnemy branch acts.
                if (HelpfulMethods.isAlly(damager, player)) {
                    return;
                }
                else if (HelpfulMethods.isEnemy(damager, player)) {
                    // Amplifier 1 means level II slowness and blindness on the attacker, each for
                    // 100 ticks.
                    damager.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                    damager.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1));
                    damager.sendMessage(ChatColor.DARK_PURPLE + "Игрок " + player.getName() + " ослепляет вас!");
                    // The sound plays at the wearer's location, at volume 2 and pitch 0.5.
                    player.getWorld().playSound(player.getLocation(), Sound.ITEM_GOAT_HORN_SOUND_5, 2f, 0.5f);
                }
            }
        }
    }

    /**
     * Requires all four tagged pieces; the first missing one ends the check.
     */
    public boolean isFullSet(Player player) {
        return isNightHelmet(player.getInventory().getHelmet()) &&
                isNightChestplate(player.getInventory().getChestplate()) &&
                isNightLeggings(player.getInventory().getLeggings()) &&
                isNightBoots(player.getInventory().getBoots());
    }

    private boolean isNightHelmet(ItemStack item) {
        return hasNightTag(item, "night_helmet");
    }

    private boolean isNightChestplate(ItemStack item) {
        return hasNightTag(item, "night_chestplate");
    }

    private boolean isNightLeggings(ItemStack item) {
        return hasNightTag(item, "night_leggings");
    }

    private boolean isNightBoots(ItemStack item) {
        return hasNightTag(item, "night_boots");
    }

    /**
     * Same rule as the glitch check: null or meta-less stacks return false, and any byte stored
     * under the key counts, whatever the item's material.
     */
    private boolean hasNightTag(ItemStack item, String tag) {
        if (item != null && item.hasItemMeta()) {
            PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(Main.getInstance(), tag);
            return container.has(key, PersistentDataType.BYTE);
        }
        return false;
    }
}
