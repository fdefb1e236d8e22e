/*
 * Checks that witches killed with /kill never drop the soul-theft page. Witches killed by a
 * player, at most 200, must eventually drop it. The page is named as page 2 and, when used, prints
 * only its own text.
 */
package org.example.Items.Material.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class vampirePagesTest extends MobTest {

    @Test
    void aWitchKilledByAPlayerMayDropTheSecondPageThatReadsAloud() {
        Player steve = op("Steve");
        // A witch that dies by no one's hand drops no page.
        for (int i = 0; i < 100; i++) {
            run("spawn witch 2 64 0");
            run("kill " + mob("Witch").getEntityId());
        }
        assertEquals(0, count(drops(), "Похищение душ"));
        List<ItemStack> loot = List.of();
        // The limit of 200 player kills leaves room for a low drop chance.
        for (int i = 0; i < 200 && count(loot, "Похищение душ") == 0; i++) {
            run("spawn witch 2 64 0");
            killBy(steve, mob("Witch"));
            loot = drops();
        }
        ItemStack page = loot.stream().filter(s -> s.hasItemMeta() && s.getItemMeta().getDisplayName().contains("Похищение душ")).findFirst().get();
        assertEquals("§7Похищение душ - страница 2.", page.getItemMeta().getDisplayName());
        steve.getInventory().setItem(0, page);
        run("Steve slot 0", "Steve use");
        assertSaw("[Steve] §6[Страница 2] §7...Оно исцеляло.");
        // Reading page 2 must not also print page 1.
        assertFalse(saw("[Страница 1]"));
    }
}
