/*
 * Checks that diamond ore drops four to eight diamond dust and no diamonds. Eight of that dust
 * around a bound soul craft a diamond, while plain glowstone dust in the same grid crafts nothing.
 */
package org.example.Global.GameChanges.ResourceChanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Material.Souls;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class DiaChangesTest extends MobTest {

    @Test
    void diamondOreGivesDustThatABoundSoulPressesIntoADiamond() {
        Player steve = op("Steve");
        run("setblock 1 63 0 diamond_ore", "Steve break 1 63 0");
        List<ItemStack> dropped = drops();
        assertEquals(0, count(dropped, "DIAMOND"));
        // The first drop is the dust stack.
        ItemStack dust = dropped.get(0);
        assertEquals("§9Алмазная пыль", dust.getItemMeta().getDisplayName());
        assertTrue(dust.getAmount() >= 4 && dust.getAmount() <= 8, "dust " + dust.getAmount());

        // Plain glowstone dust is no diamond dust.
        steve.getInventory().setItem(0, new ItemStack(Material.GLOWSTONE_DUST, 8));
        steve.getInventory().setItem(1, Souls.createBoundSoul());
        // The nine grid cells take the soul from slot 1 in the middle and slot 0 in the eight
        // around it.
        run("Steve craft 0 0 0 0 1 0 0 0 0");
        assertSaw("[Steve] [craft] no result");

        // Eight dust, one for each outer cell, so the craft uses all of it.
        dust.setAmount(8);
        steve.getInventory().setItem(0, dust);
        run("Steve craft 0 0 0 0 1 0 0 0 0");
        assertTrue(steve.getInventory().contains(Material.DIAMOND));
        assertTrue(find(steve, "Алмазная пыль") == null, "all eight dust pressed");
    }
}
