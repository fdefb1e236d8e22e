/*
 * Crafts and eats the plugin's foods through scripted commands and checks what each one does.
 * Dough made from wheat and an egg is used in the honey-waffle recipe. Candied nether wart
 * restores food and grants an advancement, and iced watermelon lowers body temperature. The slot
 * helper finds a custom item by part of its display name so it can be selected for eating. Each
 * test clears the inventory first so that give and craft refer to known slots.
 */
package org.example.Items.Consumable.Food;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class FoodTest extends PluginTest {

    /**
     * Returns the first of the 36 main slots whose display name contains name, or -1 if none does;
     * items without meta are skipped.
     */
    private int slot(Player p, String name) {
        for (int i = 0; i < 36; i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s != null && s.hasItemMeta() && s.getItemMeta().getDisplayName().contains(name)) return i;
        }
        return -1;
    }

    @Test
    void doughMakesHoneyWafflesThatRegenerateAndCalm() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        // Slots: 0 wheat, 1 eggs, 2 honey; each dough takes three wheat and an egg.
        run("Steve give wheat 6", "Steve give egg 3", "Steve give honey_bottle",
                "Steve craft 0 0 0 1 - - - - -", "Steve craft 0 0 0 1 - - - - -");
        int dough = slot(steve, "Тесто");
        // The two crafts use all six wheat and two of the three eggs, leaving a stack of two
        // dough.
        assertEquals(2, steve.getInventory().getItem(dough).getAmount());
        // The egg and honey go in the top row and both dough in the middle row; the dough's slot
        // is looked up rather than assumed.
        run("Steve craft 1 2 - " + dough + " " + dough + " - - - -");
        ItemStack waffles = find(steve, "Медовые вафли");
        assertNotNull(waffles);
        assertTrue(waffles.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "honey_waffles")));

        run("Steve slot " + slot(steve, "Медовые вафли"), "Steve eat");
        // Regeneration lasts 100 ticks, which is 5 s, and the chat reports a sanity gain of 2.
        assertEquals(100, steve.getPotionEffect(PotionEffectType.REGENERATION).getDuration());
        assertSaw("Рассудок: §a+2");
    }

    @Test
    void recipesTakeOnlyRealDough() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        // Plain wheat where the waffles want dough.
        run("Steve give egg", "Steve give honey_bottle", "Steve give wheat 2", "Steve craft 0 1 - 2 2 - - - -");
        // With wheat where the recipe expects dough, the craft produces no result at all.
        assertSaw("[craft] no result");
        assertNull(find(steve, "Медовые вафли"));
    }

    @Test
    void candiedNetherWartIsEdibleAndGrantsItsAdvancement() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        steve.setFoodLevel(10);
        run("Steve give nether_wart", "Steve give sugar", "Steve craft 0 1 - - - - - - -");
        run("Steve slot " + slot(steve, "Засахаренный адский нарост"), "Steve eat");
        // Eating raises food from 10 to 12.
        assertEquals(12, steve.getFoodLevel());
        assertSaw("eclipse:nether_wart_consume");
    }

    @Test
    void icedWatermelonCools() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        double before = plugin.getTemperatureManager().getPlayerTemperature(steve.getUniqueId());
        run("Steve give sugar 4", "Steve give ice 3", "Steve give melon_slice", "Steve give stick",
                "Steve craft 0 1 0 1 2 1 0 3 0");
        run("Steve slot " + slot(steve, "Арбуз на палочке"), "Steve eat");
        // The temperature drops by exactly 0.5, compared to within 1e-9.
        assertEquals(before - 0.5, plugin.getTemperatureManager().getPlayerTemperature(steve.getUniqueId()), 1e-9);
    }
}
