/*
 * Builds a fishing rod item with a dark red name, two lore lines, a custom model data string and a
 * byte marker stored under the plugin's "bloody_rod" key. Other code can recognise the rod by that
 * marker instead of by its display name.
 */
package org.example.Items.Usable.Instrument.FishingRods;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class BloodyFishingRod implements Listener {
    public static ItemStack createItem(){
        ItemStack item = new ItemStack(Material.FISHING_ROD );
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_RED+"Кровавая удочка");
        meta.setLore(List.of(ChatColor.GRAY+"Когда-то ей дробили черепа. А теперь вы ей ловите рыбу.",ChatColor.GOLD+"Удочка фракции."));

        // The meta is written back here and again at the end. Only the final write carries the
        // model string and the marker, because both are set on the meta after this call.
        item.setItemMeta(meta);
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(java.util.List.of("bloody_rod")); // Установка строки
        meta.setCustomModelDataComponent(cmdComponent); // Применяем изменения к meta

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "bloody_rod");
        // The byte acts as a presence flag: a has-check for this key with the BYTE type identifies
        // the rod.
        container.set(key, PersistentDataType.BYTE, (byte) 1); // Записываем значение
        item.setItemMeta(meta);
        return item;
    }
}
