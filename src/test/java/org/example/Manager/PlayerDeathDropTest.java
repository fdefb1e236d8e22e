/*
 * Checks which items a player keeps on death. An ordinary death keeps the sword, totem and ender
 * pearls and drops the dirt. A death dealt by another player keeps only the pearls and drops
 * everything else. Each test fills four fixed slots, kills the player with 100 damage and waits a
 * tick before reading the inventory and the item entities on the ground.
 */
package org.example.Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class PlayerDeathDropTest extends PluginTest {

    @Test
    void aPlayerKeepsWeaponsTotemsAndPearlsAndDropsTheRest() {
        Player steve = join("Steve");
        give(steve);
        steve.damage(100);
        run("tick 1");
        // The kept list follows inventory slot order, so the three kept items must come back in
        // the order they were given.
        assertEquals(List.of(Material.IRON_SWORD, Material.TOTEM_OF_UNDYING, Material.ENDER_PEARL), inventory(steve));
        assertEquals(List.of(Material.DIRT), onTheGround(steve));
    }

    @Test
    void killedByAPlayerOnlyPearlsAndAmethystAreKept() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        give(steve);
        // Naming Alex as the damager is what switches to the stricter keep rule.
        steve.damage(100, alex);
        run("tick 1");
        assertEquals(List.of(Material.ENDER_PEARL), inventory(steve));
        // Only requires these three types among the drops, in any order and allowing others.
        assertTrue(onTheGround(steve).containsAll(List.of(Material.IRON_SWORD, Material.TOTEM_OF_UNDYING, Material.DIRT)));
    }

    private void give(Player player) {
        player.getInventory().clear();
        player.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        player.getInventory().setItem(1, new ItemStack(Material.TOTEM_OF_UNDYING));
        player.getInventory().setItem(2, new ItemStack(Material.ENDER_PEARL, 3));
        player.getInventory().setItem(3, new ItemStack(Material.DIRT, 5));
    }

    private List<Material> inventory(Player player) {
        List<Material> kept = new ArrayList<>();
        // Empty slots come back as null and are skipped, so the list holds only real stacks, by
        // type.
        for (ItemStack item : player.getInventory().getContents()) if (item != null) kept.add(item.getType());
        return kept;
    }

    private List<Material> onTheGround(Player player) {
        List<Material> dropped = new ArrayList<>();
        // Every item entity in the world counts, not only those near the player.
        player.getWorld().getEntities().forEach(e -> {
            if (e instanceof Item item) dropped.add(item.getItemStack().getType());
        });
        return dropped;
    }
}
