/*
 * Makes an iron-sword "knife" with fixed attack damage and speed and a persistent-data marker, and
 * adds a 5% chance of two extra damage, with crit sound, action-bar message and particles, to hits
 * a player lands while holding it. The marker key links the item builder, the damage listener that
 * reacts only to items with that key, and the static recipe method whose result is a freshly built
 * knife. The listener works only after an instance is registered with Bukkit.
 */
package org.example.Items.Equipable.Weapon.Basic.Knife;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class Iron_Knife implements Listener {

    /**
     * Marker key in the plugin's namespace; the handler treats an item as this knife only if this
     * key is present in its persistent data.
     */
    private final NamespacedKey ironKnifeKey;

    public Iron_Knife(Main plugin) {
        this.ironKnifeKey = new NamespacedKey(plugin, "iron_knife");
    }

    public ItemStack createIronDagger() {
        ItemStack dagger = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = dagger.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Железный кинжал"); // Название

        // Stripping existing attack damage and speed modifiers first leaves the two added below as
        // the only ones on the item.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // тут уные модификаторы создаются для дамага
        AttributeModifier damageModifier = new AttributeModifier(UUID.randomUUID(), "generic.attackDamage", 3.5, AttributeModifier.Operation.ADD_NUMBER);
        AttributeModifier speedModifier = new AttributeModifier(UUID.randomUUID(), "generic.speedDamage", 2.8, AttributeModifier.Operation.ADD_NUMBER);
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // Добавляем данные к предмету
        meta.getPersistentDataContainer().set(ironKnifeKey, PersistentDataType.INTEGER, 1);
        dagger.setItemMeta(meta);

        return dagger;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Projectiles are the damager of their own hits, so only direct player hits are handled.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getDamager();
        // The check looks only at the main hand at the time of the hit; an offhand knife never
        // triggers the crit.
        ItemStack weapon = player.getInventory().getItemInMainHand();

        // Проверяем, является ли предмет железным кинжалом
        if (!weapon.getPersistentDataContainer().has(ironKnifeKey)) {
            return;
        }

        // 5% шанс на критический урон
        if (Math.random() <= 0.05) {
            double originalDamage = event.getDamage();
            double totalDamage = originalDamage + 2.0; // Увеличиваем урон на +2
            event.setDamage(totalDamage);

            // Эффекты и уведомления
            player.sendActionBar(ChatColor.GOLD + "Критический урон кинжалом!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.5f);

            // The damage bonus applies to any target, but particles need a LivingEntity's eye
            // location.
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                target.getWorld().spawnParticle(Particle.CRIT, target.getEyeLocation(), 10, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    public static ShapedRecipe IronKnifeRecipe(JavaPlugin plugin) {

        // The instance here serves only to build the result item; its key comes from
        // Main.getInstance(), not the plugin argument.
        org.example.Items.Equipable.Weapon.Basic.Knife.Iron_Knife ironKnife = new org.example.Items.Equipable.Weapon.Basic.Knife.Iron_Knife(Main.getInstance());
        ItemStack result = ironKnife.createIronDagger(); // Создаем предмет
        NamespacedKey key = new NamespacedKey(plugin, "iron_knife_recipe"); // Уникальный ключ рецепта
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Указываем форму рецепта
        recipe.shape("M", "I", "S");

        // Указываем ингредиенты
        recipe.setIngredient('S', Material.STICK); // Палка
        recipe.setIngredient('I', Material.IRON_INGOT);       // Железный слиток
        recipe.setIngredient('M', Material.IRON_NUGGET);

        // Регистрируем рецепт
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
