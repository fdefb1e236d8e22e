/*
 * Builds the plugin's custom ingredient items, one static factory per item, each call returning a
 * new stack of one item. Every factory follows the same steps. It picks a vanilla base material,
 * sets a coloured display name and two lore lines, and attaches a custom model data string for the
 * resource pack. It then marks the item with the BYTE value 1 under a NamespacedKey owned by the
 * plugin instance from Main.getInstance(). Each key string equals the item's model string. Main's
 * instance must therefore exist before any factory is called.
 */
package org.example.Items.Material;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class Souls {
    /**
     * Crying obsidian base; the first lore line uses MAGIC formatting, so the client draws it as
     * constantly shifting characters instead of readable text.
     */
    public static ItemStack createGlitchSoul() {
        ItemStack soul = new ItemStack(Material.CRYING_OBSIDIAN);
        ItemMeta meta = soul.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Нестабильная душа.");
        meta.setLore(Arrays.asList(
                ChatColor.MAGIC + "Вы сталкиваетесь с непониманием.",
                ChatColor.GOLD + "Ингредиент."
        ));
        soul.setItemMeta(meta);

        // From here on only meta is changed, so the model string and tag reach the stack through
        // the setItemMeta call at the end of the method, not the one just above.
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("glitch_soul")); // Имя кастомной модели
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The key is namespaced by the plugin, so code looking for this item must build it from
        // the same plugin instance and the same string "glitch_soul".
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_soul");
        // The stored value is 1 for every item in this class, so the key name alone tells the
        // items apart.
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // This second write is the one that puts the model string and the tag on the returned
        // stack.
        soul.setItemMeta(meta);

        return soul;
    }
    /**
     * Prismarine shard base, built with the same two-write sequence as the glitch soul, with both
     * the model string and the key set to "glitch_shards".
     */
    public static ItemStack createGlitchingShards() {
        ItemStack shards = new ItemStack(Material.PRISMARINE_SHARD);
        ItemMeta meta = shards.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + "Нестабильная осколки.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Они постоянно" + ChatColor.MAGIC + "меняют свою" + ChatColor.GRAY + "форму.",
                ChatColor.GOLD + "Ингредиент."
        ));
        shards.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("glitch_shards")); // Имя кастомной модели
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "glitch_shards");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        shards.setItemMeta(meta);

        return shards;
    }
    /**
     * Ghast tear base; here name, lore, model string and tag all go onto meta before a single
     * setItemMeta call, so the stack is written once.
     */
    public static ItemStack createBoundSoul() {
        ItemStack soul = new ItemStack(Material.GHAST_TEAR);
        ItemMeta meta = soul.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Связная душа");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Невероятно лёгкая, однако липнет к пальцам." ,
                ChatColor.GOLD + "Используется для объединения предметов."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("bound_soul"));
        meta.setCustomModelDataComponent(cmdComponent);

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "bound_soul");
        // Same marker scheme as the other items, with "bound_soul" as both key and model string.
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        soul.setItemMeta(meta);
        return soul;
    }

    /**
     * Wind charge base, built in the single-write style, tagged and modelled as "flight_soul".
     */
    public static ItemStack createFlightSoul(){
        ItemStack soul = new ItemStack(Material.WIND_CHARGE);
        ItemMeta meta = soul.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Ветряная душа");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Подскакивает, крутится и левитирует." ,
                ChatColor.GOLD + "Ингредиент."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("flight_soul"));
        meta.setCustomModelDataComponent(cmdComponent);

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "flight_soul");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        soul.setItemMeta(meta);
        return soul;
    }

    /**
     * Emerald base, built in the single-write style; it is the only item here that also carries an
     * enchantment.
     */
    public static ItemStack createNatureSoul() {
        ItemStack soul = new ItemStack(Material.EMERALD);
        ItemMeta meta = soul.getItemMeta();

        meta.setDisplayName(ChatColor.GREEN + "Природная душа");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "В кристалле отражаются зелёные леса.",
                ChatColor.GOLD + "Ингредиент."

        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("nature_soul"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Mending at level 1, with the level-restriction check bypassed by the true flag, gives
        // the item the enchantment glint; HIDE_ENCHANTS keeps the enchantment line out of the
        // tooltip.
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "nature_soul");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        soul.setItemMeta(meta);
        return soul;
    }


    /**
     * Prismarine crystals base, using the two-write sequence of the glitch items, tagged and
     * modelled as "dawn_remains".
     */
    public static ItemStack createDawnRemains(){
        ItemStack remains = new ItemStack(Material.PRISMARINE_CRYSTALS);
        ItemMeta meta = remains.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Останки рассвета");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Почему-то вы ощущаете печаль, когда смотрите на это." ,
                ChatColor.GOLD + "Ингредиент."
        ));
        remains.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("dawn_remains")); // Имя кастомной модели
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "dawn_remains");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // Only this write carries the model string and the "dawn_remains" tag onto the stack.
        remains.setItemMeta(meta);

        return remains;
    }
}
