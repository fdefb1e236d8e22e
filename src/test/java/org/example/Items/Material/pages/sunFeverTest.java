/*
 * Kills ghasts by a player's hand, at most 100, until one drops the first page of the sun fever
 * record. It then checks the page's name and reads it by using it, which prints its first line to
 * the player.
 */
package org.example.Items.Material.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class sunFeverTest extends MobTest {

    @Test
    void aGhastKilledByAPlayerDropsTheFirstPageThatReadsAloud() {
        Player steve = op("Steve");
        List<ItemStack> loot = List.of();
        // drops() is read after each kill. The loop stops once the loot includes the page.
        for (int i = 0; i < 100 && count(loot, "Солнечная лихорадка") == 0; i++) {
            run("spawn ghast 2 64 0");
            killBy(steve, mob("Ghast"));
            loot = drops();
        }
        // get() cannot fail here unless 100 kills produced no page, in which case the test fails.
        ItemStack page = loot.stream().filter(s -> s.hasItemMeta() && s.getItemMeta().getDisplayName().contains("Солнечная лихорадка")).findFirst().get();
        assertEquals("§7Солнечная лихорадка - страница 1.", page.getItemMeta().getDisplayName());
        steve.getInventory().setItem(0, page);
        run("Steve slot 0", "Steve use");
        assertSaw("[Steve] §6[Страница 1] §7Солнце велело людям жить в мире");
    }
}
