/*
 * Checks how players learn custom recipes and what learning or crafting them grants. Moving at
 * night teaches the night-vision goggles and pays 10 experience once to a stranger. Picking up an
 * iron ingot teaches the iron ring and amulet. Coins are refused where gold nuggets make a gold
 * ring. A craft using the eclipse reward item completes the first_create advancement. Recipes are
 * looked up by keys in the plugin's namespace.
 */
package org.example.Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class PlayerCraftManagerTest extends PluginTest {

    @Test
    void walkingAtNightTeachesTheNightVisionGogglesAndPaysAStrangerOnce() {
        Player steve = join("Steve");
        // Time 14000 is night. Experience is reset to 0 and the player makes two moves, yet the
        // test expects exactly 10 XP, so the pay comes once and not once per step.
        run("/faction set Steve stranger", "/faction exp set Steve 0", "time 14000", "Steve move 0 64 1", "Steve move 0 64 2");
        assertTrue(steve.hasDiscoveredRecipe(key("nv_googles")));
        assertSaw("[Steve] [boss bar] §a+10 XP");
        assertEquals(10, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience());
    }

    @Test
    void aRecipeLearntByAnotherFactionPaysNothing() {
        Player steve = join("Steve");
        // The light player learns the same recipe, but experience stays at 0, so only strangers
        // are paid for it.
        run("/faction set Steve light", "/faction exp set Steve 0", "time 14000", "Steve move 0 64 1");
        assertTrue(steve.hasDiscoveredRecipe(key("nv_googles")));
        assertEquals(0, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience());
    }

    @Test
    void pickingUpAnIronIngotTeachesTheIronRingAndAmulet() {
        Player steve = join("Steve");
        // The ingot is dropped at the centre of block 0, 64, 0, and 20 ticks are run before the
        // recipes are checked.
        steve.getWorld().dropItem(new Location(steve.getWorld(), 0.5, 64, 0.5), new ItemStack(Material.IRON_INGOT));
        run("tick 20");
        assertTrue(steve.hasDiscoveredRecipe(key("iron_ring_recipe")));
        assertTrue(steve.hasDiscoveredRecipe(key("iron_amulet_recipe")));
    }

    @Test
    void coinsCannotBeCraftedButNuggetsCan() {
        Player steve = join("Steve");
        steve.getInventory().clear();
        for (int slot = 0; slot < 4; slot++) steve.getInventory().setItem(slot, OtherMaterials.createCoin());
        // Four coins are laid in the same grid shape that the nuggets fill below. No ring appears
        // and every coin stays in its slot.
        run("Steve craft - 0 - 1 - 2 - 3 -");
        assertNull(find(steve, "Золотое кольцо"));
        for (int slot = 0; slot < 4; slot++) assertNotNull(steve.getInventory().getItem(slot));

        steve.getInventory().clear();
        steve.getInventory().setItem(0, new ItemStack(Material.GOLD_NUGGET, 4));
        // Slot 0 holds all four nuggets and feeds every used cell, so the ring shows the recipe
        // accepts plain gold nuggets.
        run("Steve craft - 0 - 0 - 0 - 0 -");
        assertNotNull(find(steve, "Золотое кольцо"));
    }

    @Test
    void craftingWithTheEclipseBlessingGrantsFirstCreate() {
        Player steve = join("Steve");
        steve.getInventory().clear();
        steve.getInventory().setItem(0, SacrificeMaterials.createRewardItem());
        steve.getInventory().setItem(1, new ItemStack(Material.ENDER_PEARL));
        steve.getInventory().setItem(2, new ItemStack(Material.AMETHYST_SHARD));
        // The reward item, an ender pearl and an amethyst shard are laid out to make the return
        // crystal.
        run("Steve craft - 0 - - 1 - - 2 -");
        assertNotNull(find(steve, "Кристалл возвращения"));
        assertTrue(steve.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("eclipse", "first_create"))).isDone());
        // first_diamond stays undone, so the craft completes only the advancement tied to it.
        assertFalse(steve.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("eclipse", "first_diamond"))).isDone());
    }

    /**
     * Recipe keys use the plugin's own namespace, while the advancements above use the eclipse
     * namespace.
     */
    private NamespacedKey key(String name) {
        return new NamespacedKey(plugin, name);
    }
}
