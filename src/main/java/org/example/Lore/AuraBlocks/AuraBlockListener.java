/*
 * Reacts to a player placing a block by checking the item in hand for one of six aura markers,
 * each a byte-typed key in the item's persistent data. For the first marker found, it asks the
 * shared aura block system whether the placed location is allowed. If not, it cancels the
 * placement and tells the player why, adding details about the nearest aura when the system
 * provides them. If allowed, it confirms to the player, activates the matching aura at that
 * location and then saves all aura blocks. Items with none of the markers are placed normally and
 * get no message.
 */
package org.example.Lore.AuraBlocks;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class AuraBlockListener implements Listener {

    /**
     * With ignoreCancelled set, a placement already cancelled by another listener never reaches
     * this method, so no aura is activated and no message is sent for it.
     */
    @EventHandler(ignoreCancelled = true)
    private void onAuraBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        ItemStack item = event.getItemInHand();

        // Only items with meta can carry persistent data, so an item without meta cannot be an
        // aura block and is left to be placed normally.
        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Both the spacing check and the activation use the placed block's location, not the
        // player's position.
        Location location = block.getLocation();

        // Проверяем, является ли это аура-блоком света
        NamespacedKey lightAuraKey = new NamespacedKey(Main.getInstance(), "light_aura_block");
        // Only the presence of the key with the BYTE type is tested; the stored value is never
        // read. The branches are checked in a fixed order (light, death, stranger, warmer, cooler,
        // calming), and each returns, so an item carrying several markers is handled only by the
        // first match.
        if (pdc.has(lightAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                // Cancelling the event stops the block from being placed, so a refused aura block
                // is never added to the world.
                event.setCancelled(true);
                // The nearest-aura details can be null, and only a non-null value is sent as a
                // second line.
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен блок света!");
            // Saving comes after activation, so whatever state the activation records is included
            // in the save made for this placement.
            Main.getInstance().getAuraBlockSystem().activateLightAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }

        // Проверяем, является ли это аура-блоком смерти
        NamespacedKey deathAuraKey = new NamespacedKey(Main.getInstance(), "death_aura_block");
        // The spacing check takes only the location and not the aura type, so an aura of any type
        // blocks this one in the same way.
        if (pdc.has(deathAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                event.setCancelled(true);
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен блок смерти!");
            Main.getInstance().getAuraBlockSystem().activateDeathAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }

        // Проверяем, является ли это аура-блоком странников
        NamespacedKey strangerAuraKey = new NamespacedKey(Main.getInstance(), "stranger_aura_block");
        // Same pattern as the light branch; only the key, the confirmation text and the activation
        // method differ.
        if (pdc.has(strangerAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                event.setCancelled(true);
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен блок странников!");
            Main.getInstance().getAuraBlockSystem().activateStrangerAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }

        // Проверяем, является ли это аура-блоком тепла
        NamespacedKey warmerAuraKey = new NamespacedKey(Main.getInstance(), "warmer_aura_block");
        // Same pattern again, using the warmer marker and its activation method.
        if (pdc.has(warmerAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                event.setCancelled(true);
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен блок тепла!");
            Main.getInstance().getAuraBlockSystem().activateWarmerAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }

        // Проверяем, является ли это аура-блоком холода
        NamespacedKey coolerAuraKey = new NamespacedKey(Main.getInstance(), "cooler_aura_block");
        // Same pattern, using the cooler marker.
        if (pdc.has(coolerAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                event.setCancelled(true);
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен блок холода!");
            Main.getInstance().getAuraBlockSystem().activateCoolerAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }

        // Проверяем, является ли это аура-блоком спокойствия
        NamespacedKey calmingAuraKey = new NamespacedKey(Main.getInstance(), "calming_aura_block");
        // The last check: an item that fails it has none of the six markers, and the method ends
        // with the placement left untouched.
        if (pdc.has(calmingAuraKey, PersistentDataType.BYTE)) {
            // Проверяем, что рядом нет других аура-блоков
            if (!Main.getInstance().getAuraBlockSystem().canPlaceAuraBlock(location)) {
                event.setCancelled(true);
                String nearestInfo = Main.getInstance().getAuraBlockSystem().getNearestAuraInfo(location);
                player.sendMessage(ChatColor.RED + "Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
                if (nearestInfo != null) {
                    player.sendMessage(ChatColor.YELLOW + nearestInfo);
                }
                return;
            }
            
            event.getPlayer().sendMessage(ChatColor.GREEN + "Успешно установлен успокаивающий блок!");
            Main.getInstance().getAuraBlockSystem().activateCalmingAura(item, location);
            Main.getInstance().getAuraBlockSystem().saveAuraBlocks(); // Сохраняем после установки
            return;
        }
    }
}
