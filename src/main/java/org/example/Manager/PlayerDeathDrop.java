/*
 * Keeps selected items in a dying player's inventory instead of dropping them, with a narrower set
 * kept when a player did the kill. onDeath moves each protected stack from the drop list to the
 * kept list. isProtected decides by Material using two fixed lists and name suffixes.
 */
package org.example.Manager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathDrop implements Listener {
    List<Material> alwaysAntiDrop = Arrays.asList(
            Material.AMETHYST_SHARD,
            Material.ENDER_PEARL);

    List<Material> antiDrop = Arrays.asList(
            Material.TOTEM_OF_UNDYING,
            Material.GOLDEN_APPLE,
            Material.ENCHANTED_GOLDEN_APPLE,
            Material.POTION,
            Material.SPLASH_POTION,
            Material.LINGERING_POTION,
            Material.ELYTRA);

    @EventHandler
    private void onDeath(PlayerDeathEvent event) {
        // Each protected stack is added to getItemsToKeep before removeIf takes it out of the
        // drops, so every stack ends up in exactly one of the two lists.
        event.getDrops().removeIf(item -> {
            // getKiller is non-null only when another player made the kill.
            boolean shouldKeep = isProtected(item, (event.getPlayer().getKiller() != null));

            if (shouldKeep) {
                event.getItemsToKeep().add(item);
                return true;
            }

            return false;
        });
    }

    /**
     * Example: a diamond sword is kept after a zombie kills the player, through the _SWORD suffix,
     * but dropped after a player kill. An ender pearl is kept either way.
     */
    private boolean isProtected(ItemStack item, boolean isPlayerDeath) {
        Material type = item.getType();
        String name = type.name();

        // Всегда сохраняем эти предметы
        if (alwaysAntiDrop.contains(type)) {
            return true;
        }

        // При смерти от игрока сохраняем только основные предметы
        if (isPlayerDeath) {
            return false;
        }

        // При обычной смерти сохраняем дополнительные защищенные предметы
        if (antiDrop.contains(type)) {
            return true;
        }

        // Сохраняем броню, оружие, инструменты и шалкеры
        return name.endsWith("_HELMET") ||
                name.endsWith("_CHESTPLATE") ||
                name.endsWith("_LEGGINGS") ||
                name.endsWith("_BOOTS") ||
                name.endsWith("_SWORD") ||
                name.endsWith("_PICKAXE") ||
                name.endsWith("_AXE") ||
                name.endsWith("_SHOVEL") ||
                name.endsWith("_HOE") ||
                name.endsWith("BOW") ||
                name.endsWith("CROSSBOW") ||
                name.endsWith("_BOX");

    }
}
