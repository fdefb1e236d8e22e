package org.example.Items.Material;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vex;
import org.bukkit.inventory.ItemStack;
import org.example.Lore.Sanity.SanityMobs;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

/**
 * Crafts the plugin's custom materials from vanilla items and plugin items. joinEmpty gives an op
 * player with an empty inventory, so given items fill slots from 0 and the craft grids can refer
 * to them by number. Each result is identified by its persistent-data tag. Look-alike vanilla
 * ingredients must not produce the custom results.
 */
class MaterialsTest extends PluginTest {

    private Player joinEmpty(String name) {
        Player p = join(name);
        p.setOp(true);
        p.closeInventory();
        p.getInventory().clear();
        return p;
    }

    /**
     * Returns the first storage slot, from 0 to 35, whose display name contains the text. It
     * throws instead of returning -1 so a missing item fails the test with its name.
     */
    private int slot(Player p, String name) {
        for (int i = 0; i < 36; i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s != null && s.hasItemMeta() && s.getItemMeta().getDisplayName().contains(name)) return i;
        }
        throw new AssertionError("no " + name);
    }

    /**
     * A tag counts only if its key in the plugin's namespace is present. A null item counts as
     * untagged.
     */
    private boolean tagged(ItemStack item, String key) {
        return item != null && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, key));
    }

    @Test
    void eightGlassAroundTheEclipseBlessingMakeTheFlask() {
        Player steve = joinEmpty("Steve");
        // Glass goes in the eight outer cells and the blessing in the centre.
        run("Steve give glass 8", "Steve /item material eclipse_reward", "Steve craft 0 0 0 0 1 0 0 0 0");
        assertTrue(tagged(find(steve, "Бесконечная ёмкость"), "flask"));
        // Slot 1 is empty afterwards because the blessing was used up.
        assertNull(steve.getInventory().getItem(1));
    }

    @Test
    void ashFromAnAshMobBindsThreeSoulsIntoAnAshBoundSoul() {
        Player steve = joinEmpty("Steve");
        SanityMobs.spawnAshVex(steve.getLocation());
        LivingEntity vex = steve.getWorld().getEntitiesByClass(Vex.class).iterator().next();
        // At 1 health a single blow kills the vex, and twenty ticks let Steve pick up its ash.
        vex.setHealth(1);
        run("Steve attack " + vex.getEntityId(), "tick 20", "Steve /item material bound_soul 3");
        // The three souls share one stack, so the same slot fills the top row, and the ash goes in
        // the first cell of the middle row.
        run("Steve craft " + slot(steve, "Связная душа") + " " + slot(steve, "Связная душа") + " "
                + slot(steve, "Связная душа") + " " + slot(steve, "Прах.") + " - - - - -");
        assertTrue(tagged(find(steve, "Очернённая связная душа."), "ash_bound_soul"));
    }

    @Test
    void hotAndHolyBloodTakeOnlyRealBloodAndTheRealReagent() {
        Player steve = joinEmpty("Steve");
        // A plain potion and plain blaze powder or yellow dye are not blood and blessing.
        run("Steve give potion", "Steve give blaze_powder", "Steve craft 0 1 - - - - - - -",
                "Steve give yellow_dye", "Steve craft 0 2 - - - - - - -");
        // No item named with blood comes out of either look-alike recipe.
        assertNull(find(steve, "кровью"));
        steve.getInventory().clear();
        run("Steve /item material blood", "Steve /item material eclipse_reward", "Steve craft 0 1 - - - - - - -");
        assertTrue(tagged(find(steve, "горячей кровью"), "hot_blood_bottle"));
    }

    @Test
    void diamondRingsAndAmuletsNeedDiamondDust() {
        Player steve = joinEmpty("Steve");
        // Four glowstone dust in the plus shape, without real diamond dust, make no ring.
        run("Steve give glowstone_dust 4", "Steve craft - 0 - 0 - 0 - 0 -");
        assertNull(find(steve, "Алмазное кольцо"));
        steve.getInventory().clear();
        // Diamond ore at the player's feet breaks into dust that the player picks up.
        run("setblock 0 64 0 diamond_ore", "Steve break 0 64 0", "tick 20");
        // At least four pieces of dust must drop for the plus-shaped ring recipe.
        int dust = slot(steve, "Алмазная пыль");
        assertTrue(steve.getInventory().getItem(dust).getAmount() >= 4);
        // The four dust go in cells 1, 3, 5 and 7, the same shape that failed with glowstone.
        run("Steve craft - " + dust + " - " + dust + " - " + dust + " - " + dust + " -");
        assertTrue(tagged(find(steve, "Алмазное кольцо"), "diamond_ring"));
    }

    @Test
    void nuggetsMakeIronRingsAndWithAnIngotIronAmulets() {
        Player steve = joinEmpty("Steve");
        // The first craft uses four nuggets for the ring. The second puts the ingot in the
        // bottom-middle cell of the same shape to make the amulet.
        run("Steve give iron_nugget 8", "Steve give iron_ingot", "Steve craft - 0 - 0 - 0 - 0 -",
                "Steve craft - 0 - 0 - 0 - 1 -");
        assertTrue(tagged(find(steve, "Стальное кольцо"), "iron_ring"));
        assertTrue(tagged(find(steve, "Стальной амулет"), "iron_amulet"));
    }
}
