/*
 * Creates four diamond armor pieces and, as an event listener, gives special effects to a player
 * who wears all four. Each factory method stores a byte flag in the item's persistent data under a
 * piece-specific key. isFullSet checks the four equipped slots for those same keys through
 * hasNightTag. The key strings in the factories and in the isNight* checks must stay identical, or
 * pieces stop counting. While the full set is worn, move events apply night buffs or day debuffs,
 * and hits on the wearer from another player can punish the attacker.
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

public class BetterNightSet implements Listener {
    /**
     * Shared by every damage event this listener handles; getDamageInSet is the only method that
     * reads it.
     */
    Random random = new Random();
    /**
     * Helmet piece that adds 3 armor and 2 toughness in the head slot. The first setItemMeta only
     * stores the name and lore. The modifiers and tag added afterwards live only in the meta copy
     * until the final setItemMeta, so dropping that last call would lose them.
     */
    public static ItemStack nightHelmet(){
        ItemStack nightHelmet = new ItemStack(Material.DIAMOND_HELMET);
        ItemMeta meta = nightHelmet.getItemMeta();

        meta.setDisplayName(ChatColor.BLUE + "Усиленный теневой шлем");
        meta.setLore(List.of(ChatColor.GRAY+ "Вы идеально скрываетесь в ночи, но днём...", ChatColor.GOLD + "Часть комплекта Усиленной Ночной брони."));
        nightHelmet.setItemMeta(meta);

        // A fresh random UUID is made on each call, so every crafted helmet carries its own
        // modifier ids.
        AttributeModifier armorModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor",
                3,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.HEAD
        );
        AttributeModifier toughnessModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor.tough",
                2,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.HEAD);

        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey nightHelmetTag = new NamespacedKey(Main.getInstance(), "upg_night_helmet");
        // Only the key's presence is checked later; the stored value 1 is never read.
        container.set(nightHelmetTag, PersistentDataType.BYTE, (byte) 1);

        nightHelmet.setItemMeta(meta);

        return nightHelmet;
    }

    /**
     * Chestplate piece with 8 armor and 2 toughness in the chest slot, built in the same steps as
     * the helmet.
     */
    public static ItemStack nightChestplate(){
        ItemStack nightChestPlate = new ItemStack(Material.DIAMOND_CHESTPLATE);
        ItemMeta meta = nightChestPlate.getItemMeta();

        meta.setDisplayName(ChatColor.BLUE + "Усиленный теневой нагрудник");
        meta.setLore(List.of(ChatColor.GRAY+ "Вы идеально скрываетесь в ночи, но днём...", ChatColor.GOLD + "Часть комплекта Усиленной Ночной брони." ));
        nightChestPlate.setItemMeta(meta);

        AttributeModifier armorModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor",
                8,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.CHEST
        );
        AttributeModifier toughnessModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor.tough",
                2,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.CHEST);

        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey nightChestPlateTag = new NamespacedKey(Main.getInstance(), "upg_night_chestplate");
        container.set(nightChestPlateTag, PersistentDataType.BYTE, (byte) 1);

        nightChestPlate.setItemMeta(meta);

        return nightChestPlate;
    }

    /**
     * Leggings piece with 6 armor and 2 toughness in the legs slot.
     */
    public static ItemStack nightLeggings(){
        ItemStack nightLeggings = new ItemStack(Material.DIAMOND_LEGGINGS);
        ItemMeta meta = nightLeggings.getItemMeta();

        meta.setDisplayName(ChatColor.BLUE + "Усиленные теневые поножи");
        meta.setLore(List.of(ChatColor.GRAY+ "Вы идеально скрываетесь в ночи, но днём...", ChatColor.GOLD + "Часть комплекта Усиленной Ночной брони." ));
        nightLeggings.setItemMeta(meta);

        AttributeModifier armorModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor",
                6,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.LEGS
        );
        AttributeModifier toughnessModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor.tough",
                2,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.LEGS);

        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey nightLeggingsTag = new NamespacedKey(Main.getInstance(), "upg_night_leggings");
        container.set(nightLeggingsTag, PersistentDataType.BYTE, (byte) 1);

        nightLeggings.setItemMeta(meta);

        return nightLeggings;
    }

    /**
     * Boots piece with 3 armor and 2 toughness in the feet slot. The whole set gives 3 + 8 + 6 + 3
     * = 20 armor and 4 × 2 = 8 toughness.
     */
    public static ItemStack nightBoots(){
        ItemStack nightBoots = new ItemStack(Material.DIAMOND_BOOTS);
        ItemMeta meta = nightBoots.getItemMeta();

        meta.setDisplayName(ChatColor.BLUE + "Усиленные теневые ботинки");
        meta.setLore(List.of(ChatColor.GRAY+ "Вы идеально скрываетесь в ночи, но днём...", ChatColor.GOLD + "Часть комплекта Усиленной Ночной брони." ));
        nightBoots.setItemMeta(meta);

        AttributeModifier armorModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor",
                3,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.FEET
        );
        AttributeModifier toughnessModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.armor.tough",
                2,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlot.FEET);

        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey nightBootsTag = new NamespacedKey(Main.getInstance(), "upg_night_boots");
        container.set(nightBootsTag, PersistentDataType.BYTE, (byte) 1);

        nightBoots.setItemMeta(meta);

        return nightBoots;
    }

    @EventHandler
    public void getEffectsInSet(PlayerMoveEvent event){
        Player player = event.getPlayer();

        // Checked before the world time, so players without the set skip both time checks.
        if(!isFullSet(player)) return;

        if(HelpfulMethods.isNightTime(player.getWorld())){
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0));
        }

        // A separate if rather than an else, so nothing is applied when neither helper returns
        // true. By day the wearer gets Slowness II, Weakness II and Glowing for 20 seconds.
        if(HelpfulMethods.isDay(player.getWorld())){
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 400, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 400, 0));
        }


    }
    /**
     * Reacts only when one player damages another and the damaged player wears the full set.
     */
    @EventHandler
    public void getDamageInSet(EntityDamageByEntityEvent event){
        if(event.getEntity() instanceof  Player damaged && event.getDamager() instanceof Player damager){
            if(!isFullSet(damaged)) return;

            // 10% chance to blind and hurt an enemy attacker
            double roll = random.nextDouble();
            // nextDouble gives a value in [0, 1), so a roll of 0.07 triggers the effect and 0.15
            // does not. Allies are excluded first. The attacker must then also pass isEnemy, so a
            // player who is neither ally nor enemy is left untouched.
            if(roll <= 0.1){
                if(HelpfulMethods.isAlly(damager, damaged)) return;

                if(HelpfulMethods.isEnemy(damager, damaged)){
                    damager.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                    damager.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1));
                    // Deals 6 health points (three hearts) directly to the attacker, on top of
                    // their Slowness II and Blindness II.
                    damager.damage(6);
                    damager.sendMessage(ChatColor.DARK_PURPLE + "Игрок " + damaged.getName() + " ослепляет вас!");
                    // Plays at the wearer's location with volume 2 and pitch 0.5.
                    damaged.getWorld().playSound(damaged.getLocation(), Sound.ITEM_GOAT_HORN_SOUND_5, 2, 0.5F);

                }

            }
        }
    }

    /**
     * Public so other code can test the set. Each equipment slot is matched against its own piece
     * key, and the checks stop at the first slot that fails.
     */
    public boolean isFullSet(Player player){
        return isNightHelmet(player.getInventory().getHelmet()) && isNightChestplate(player.getInventory().getChestplate()) && isNightLeggings(player.getInventory().getLeggings()) && isNightBoots(player.getInventory().getBoots());
    }


    private boolean isNightHelmet(ItemStack item) {
        return hasNightTag(item, "upg_night_helmet");
    }

    private boolean isNightChestplate(ItemStack item) {
        return hasNightTag(item, "upg_night_chestplate");
    }

    private boolean isNightLeggings(ItemStack item) {
        return hasNightTag(item, "upg_night_leggings");
    }

    private boolean isNightBoots(ItemStack item) {
        return hasNightTag(item, "upg_night_boots");
    }


    /**
     * An empty slot (null) or an item without meta counts as not tagged. A new key is built on
     * each call from the same plugin instance, so it matches the key written by the factory
     * methods.
     */
    private boolean hasNightTag(ItemStack item, String key) {
        if (item != null && item.hasItemMeta()) {
            PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
            NamespacedKey tag = new NamespacedKey(Main.getInstance(), key);
            return data.has(tag, PersistentDataType.BYTE);
        }
        return false;
    }

}
