/*
 * Checks that a netherite ingot is crafted only with the ash bound soul, gold and scrap, granting
 * the first_netherite advancement. The server's four-scrap, four-gold recipe is refused with a
 * message.
 */
package org.example.Global.GameChanges.ResourceChanges;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Material.AshMaterial;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class NetheriteChangesTest extends MobTest {

    @Test
    void netheriteNeedsAnAshBoundSoul() {
        Player steve = op("Steve");
        steve.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 8));
        steve.getInventory().setItem(1, new ItemStack(Material.NETHERITE_SCRAP, 8));
        steve.getInventory().setItem(2, AshMaterial.createAshBoundSoul());
        // The first cell takes the soul from slot 2, the next four take gold from slot 0 and the
        // last four take scrap from slot 1.
        run("Steve craft 2 0 0 0 0 1 1 1 1");
        assertTrue(steve.getInventory().contains(Material.NETHERITE_INGOT));
        assertSaw("[Steve] [advancement] eclipse:first_netherite");

        // The server's own recipe (four scrap, four gold) is refused.
        steve.getInventory().removeItem(new ItemStack(Material.NETHERITE_INGOT));
        // Eight cells of gold and scrap with no soul.
        run("Steve craft 0 0 0 0 1 1 1 1");
        assertSaw("Крафт незеритовых слитков был изменён.");
        assertFalse(steve.getInventory().contains(Material.NETHERITE_INGOT));
    }
}
