/*
 * Builds four tagged netherite armor pieces, registers shaped crafting recipes that turn plain
 * netherite pieces into them, and reacts to damage taken by players wearing all four. Each factory
 * method writes a byte flag under its own key in the item's persistent data container, and
 * isFullSet reads those same key names back through hasGlitchTag, so the key strings in the
 * factories and the checkers must stay in step. The recipe methods create a throwaway GlitchSet
 * only to call the instance factories, then add the recipe to the server. When the full set is
 * worn, getDamageInSet rescales each incoming damage event by a random factor.
 */
package org.example.Items.Equipable.Armor;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.Souls;
import org.example.Main;

/**
 * Must be registered as an event listener for getDamageInSet to fire; the recipe methods are
 * static and work without a registered instance.
 */
public class GlitchSet implements Listener {

    /**
     * Each GlitchSet gets its own generator, including the throwaway instances made by the recipe
     * methods; only the listener instance's generator drives damage rolls.
     */
    Random random = new Random();

    /**
     * Helmet piece: +3 armor and +4 toughness, active only in the head slot, tagged with
     * glitch_helmet. The modifiers get fresh random UUIDs on every call, so two helmets from
     * separate calls carry different modifier ids.
     */
    public ItemStack glitchHelmet() {
        ItemStack helmet = new ItemStack(Material.NETHERITE_HELMET);
        ItemMeta meta = helmet.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Глитч-Шлем");
        meta.setLore(List.of(
                ChatColor.MAGIC + "ЙООООООООО.",
                ChatColor.GOLD + "Часть комплекта глитч-брони."
        ));
        helmet.setItemMeta(meta);
        ItemStack item = Souls.createGlitchingShards();
        helmet.isRepairableBy(item);
        AttributeModifier toughnessModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor_toughness", 4, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HEAD);
        AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor", 3, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HEAD);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);
        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        // The stored value 1 is never read; hasGlitchTag only checks that a byte exists under the
        // key, so any byte value would count.
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_helmet");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        // Writing the meta back here is what puts the modifiers and the tag onto the stack, since
        // the ItemMeta is edited as a separate object.
        helmet.setItemMeta(meta);
        return helmet;
    }
    /**
     * Chestplate piece: +8 armor and +4 toughness in the chest slot, key glitch_chestplate. With
     * all four pieces the set adds 3+8+6+3 = 20 armor and 4×4 = 16 toughness.
     */
    public ItemStack glitchChestplate() {
        ItemStack chest = new ItemStack(Material.NETHERITE_CHESTPLATE);
        ItemMeta meta = chest.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Глитч-Нагрудник");
        meta.setLore(List.of(
                ChatColor.MAGIC + "ЙООООООООО.",
                ChatColor.GOLD + "Часть комплекта глитч-брони."
        ));
        chest.setItemMeta(meta);
        ItemStack item = Souls.createGlitchingShards();
        chest.isRepairableBy(item);
        AttributeModifier toughnessModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor_toughness", 4, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.CHEST);
        AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor", 8, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.CHEST);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);
        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_chestplate");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        chest.setItemMeta(meta);
        return chest;
    }
    /**
     * Leggings piece: +6 armor and +4 toughness in the legs slot, key glitch_leggings.
     */
    public ItemStack glitchLeggings() {
        ItemStack legg = new ItemStack(Material.NETHERITE_LEGGINGS);
        ItemMeta meta = legg.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Глитч-Поножи");
        meta.setLore(List.of(
                ChatColor.MAGIC + "ЙООООООООО.",
                ChatColor.GOLD + "Часть комплекта глитч-брони."
        ));
        legg.setItemMeta(meta);
        ItemStack item = Souls.createGlitchingShards();
        legg.isRepairableBy(item);
        AttributeModifier toughnessModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor_toughness", 4, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.LEGS);
        AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor", 6, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.LEGS);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);
        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_leggings");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        legg.setItemMeta(meta);
        return legg;
    }
    /**
     * Boots piece: +3 armor and +4 toughness in the feet slot, key glitch_boots.
     */
    public ItemStack glitchBoots() {
        ItemStack boots = new ItemStack(Material.NETHERITE_BOOTS);
        ItemMeta meta = boots.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Глитч-Ботинки");
        meta.setLore(List.of(
                ChatColor.MAGIC + "ЙООООООООО.",
                ChatColor.GOLD + "Часть комплекта глитч-брони."
        ));
        boots.setItemMeta(meta);
        ItemStack item = Souls.createGlitchingShards();
        boots.isRepairableBy(item);
        AttributeModifier toughnessModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor_toughness", 4, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.FEET);
        AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic.armor", 3, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.FEET);
        meta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);
        meta.addAttributeModifier(Attribute.ARMOR, armorModifier);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_boots");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        boots.setItemMeta(meta);
        return boots;
    }

    /**
     * Runs for every damage cause, not only attacks, and for any entity; the instanceof check
     * narrows it to players wearing all four tagged pieces.
     */
    @EventHandler
    public void getDamageInSet(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && isFullSet(player)) {
            // Boxed working value; the switch below replaces it with the scaled amount.
            Double d = event.getDamage();
            // Incoming damage is randomly scaled between 60% and 140%
            int getLuck = random.nextInt(5);
            switch (getLuck) {
                case 0 -> d = d * 0.6;
                case 1 -> d = d * 0.8;
                case 2 -> d = d * 1.0;
                case 3 -> d = d * 1.2;
                case 4 -> d = d * 1.4;
            }
            // The scaled value replaces the event's damage; a roll of 2 writes back the same
            // amount.
            event.setDamage(d);
        }
    }

    /**
     * Output is a freshly built glitch helmet; the grid takes two obsidian, three glitching
     * shards, two glitch souls and one vanilla netherite helmet in the center. ExactChoice makes
     * the shard and soul slots accept only stacks matching what the Souls factories produce, while
     * 'N' accepts any netherite helmet.
     */
    public static ShapedRecipe GlitchHelmetRecipe(JavaPlugin plugin) {
        GlitchSet glitchSet = new GlitchSet();
        ItemStack item = glitchSet.glitchHelmet();
        NamespacedKey key = new NamespacedKey(plugin, "glitch_helmet_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // Spaces mark empty slots, so the bottom middle must be left clear.
        recipe.shape(
                "OBO",
                "BNB",
                "G G"
        );
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('N', Material.NETHERITE_HELMET);
        // Registers the recipe with the server under the plugin-namespaced key; the same recipe
        // object is also returned to the caller.
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * Three shards, two obsidian and two souls around a netherite chestplate, with the top middle
     * slot left empty.
     */
    public static ShapedRecipe GlitchChestplateRecipe(JavaPlugin plugin) {
        GlitchSet glitchSet = new GlitchSet();
        ItemStack item = glitchSet.glitchChestplate();
        NamespacedKey key = new NamespacedKey(plugin, "glitch_chestplate_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        recipe.shape(
                "B B",
                "ONO",
                "GBG"
        );
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('N', Material.NETHERITE_CHESTPLATE);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * Unlike the other three, leggings need no glitch soul: two obsidian and four shards around a
     * netherite leggings piece.
     */
    public static ShapedRecipe GlitchLeggingsRecipe(JavaPlugin plugin) {
        GlitchSet glitchSet = new GlitchSet();
        ItemStack item = glitchSet.glitchLeggings();
        NamespacedKey key = new NamespacedKey(plugin, "glitch_leggings_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        recipe.shape(
                "ONO",
                "B B",
                "B B"
        );
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('N', Material.NETHERITE_LEGGINGS);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * Two souls, two shards and two obsidian around netherite boots, with the top and bottom
     * middle slots left empty.
     */
    public static ShapedRecipe GlitchBootsRecipe(JavaPlugin plugin) {
        GlitchSet glitchSet = new GlitchSet();
        ItemStack item = glitchSet.glitchBoots();
        NamespacedKey key = new NamespacedKey(plugin, "glitch_boots_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        recipe.shape(
                "G G",
                "BNB",
                "O O"
        );
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('N', Material.NETHERITE_BOOTS);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * True only if every armor slot holds the matching tagged piece; && stops at the first
     * mismatch, and an empty slot counts as untagged through hasGlitchTag.
     */
    public boolean isFullSet(Player player) {
        return isGlitchHelmet(player.getInventory().getHelmet()) &&
                isGlitchChestplate(player.getInventory().getChestplate()) &&
                isGlitchLeggings(player.getInventory().getLeggings()) &&
                isGlitchBoots(player.getInventory().getBoots());
    }

    private boolean isGlitchHelmet(ItemStack item) {
        return hasGlitchTag(item, "glitch_helmet");
    }

    private boolean isGlitchChestplate(ItemStack item) {
        return hasGlitchTag(item, "glitch_chestplate");
    }

    private boolean isGlitchLeggings(ItemStack item) {
        return hasGlitchTag(item, "glitch_leggings");
    }

    private boolean isGlitchBoots(ItemStack item) {
        return hasGlitchTag(item, "glitch_boots");
    }

    /**
     * Returns false for null or meta-less stacks, such as empty slots or plain vanilla armor;
     * otherwise true whenever a byte is stored under the given key in the Main instance's
     * namespace, whatever its value or the item's material.
     */
    private boolean hasGlitchTag(ItemStack item, String tag) {
        if (item != null && item.hasItemMeta()) {
            PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(Main.getInstance(), tag);
            return container.has(key, PersistentDataType.BYTE);
        }
        return false;
    }
}
