/*
 * Builds three custom items: the reward item that OtherMaterials recipes require as an exact
 * ingredient, a light shard and an easter-egg chicken. Each gets a name, lore, a model-data string
 * and a byte 1 tag under a key namespaced by the plugin from Main.getInstance().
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

public class SacrificeMaterials {
    public static ItemStack createRewardItem() {
        ItemStack item = new ItemStack(Material.BLAZE_POWDER);
        ItemMeta meta = item.getItemMeta();
        // If the stack has no meta, plain blaze powder is returned with no name, tag or model
        // string.
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "Благословление Затмения.");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Блестит и жжётся.",
                    ChatColor.GOLD + "Используется в крафте и ритуалах."
            ));

            CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
            cmdComponent.setStrings(List.of("sacrifice_reward"));
            meta.setCustomModelDataComponent(cmdComponent);

            PersistentDataContainer container = meta.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_reward");
            container.set(key, PersistentDataType.BYTE, (byte) (1));
            // The third argument true makes the enchant ignore its level limits. Together with
            // HIDE_ENCHANTS the item shows the enchant glint while its tooltip lists no
            // enchantment.
            meta.addEnchant(Enchantment.MENDING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            // Name, lore, model string, tag and enchant all go onto the stack in this single
            // setItemMeta, and every exact-choice slot using this item compares against that
            // result.
            item.setItemMeta(meta);

        }
        return item;
    }

    //Осколки

    public static ItemStack createShardOfLight() {
        ItemStack shard = new ItemStack(Material.YELLOW_DYE);
        ItemMeta meta = shard.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "Осколок света");
        meta.setLore(List.of(ChatColor.GRAY + "Излучает тусклый свет, когда вы держите его в руках.", ChatColor.GOLD + "Ингредиент."));
        // This call applies only the name and lore; the model string and tag added next reach the
        // stack through the call before return.
        shard.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("shard_of_light"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "shard_of_light");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        shard.setItemMeta(meta);
        return shard;
    }

    //Исключительное

    public static ItemStack createEasterEgg(){
        // A chicken stack with one gold lore line, using the same null guard and tagging steps as
        // the reward item but no enchant.
        ItemStack item = new ItemStack(Material.CHICKEN);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "Утка.");
            meta.setLore(Arrays.asList(
                    ChatColor.GOLD + "Он отомстит вам за этот торт."
            ));

            CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
            cmdComponent.setStrings(List.of("easter_egg"));
            meta.setCustomModelDataComponent(cmdComponent);

            PersistentDataContainer container = meta.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "easter_egg");
            container.set(key, PersistentDataType.BYTE, (byte) (1));
            item.setItemMeta(meta);
        }
        return item;
    }
}
