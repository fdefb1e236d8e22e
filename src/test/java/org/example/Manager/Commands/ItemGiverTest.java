/*
 * Checks the item command as an operator. A valid category, name and amount fills the inventory
 * with matching potion stacks that carry the custom display name. A bad category, name or amount
 * only prints its own error and gives nothing.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class ItemGiverTest extends PluginTest {

    @Test
    void givesTheCustomItemWithItsDataAndAmount() {
        Player steve = join("Steve");
        steve.setOp(true);
        // Clearing the inventory makes slot 0 the first stack the command places.
        steve.getInventory().clear();
        run("Steve /item material blood 3");
        ItemStack blood = steve.getInventory().getItem(0);
        assertEquals(Material.POTION, blood.getType());
        // A bottle stacks to one, so three bottles take three slots.
        assertTrue(blood.isSimilar(steve.getInventory().getItem(2)));
        assertTrue(blood.getItemMeta().getDisplayName().contains("Бутылёк с кровью"));
    }

    @Test
    void badCategoryNameAndAmountGetTheirErrors() {
        Player steve = join("Steve");
        steve.setOp(true);
        steve.getInventory().clear();
        // Each of the three lines fails on a different argument, and each expected message is
        // looked for on its own.
        run("Steve /item nothing blood", "Steve /item material nothing", "Steve /item material blood x");
        assertSaw("Неизвестная категория: nothing");
        assertSaw("Неверное количество: x");
        assertSaw("Неизвестный материал: nothing");
        // An empty slot 0 shows that none of the three failed calls gave anything.
        assertEquals(null, steve.getInventory().getItem(0));
    }
}
