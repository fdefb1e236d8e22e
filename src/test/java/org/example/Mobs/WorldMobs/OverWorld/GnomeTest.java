package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class GnomeTest extends MobTest {

    @Test
    void someWanderingTradersAreAGnomeSellingForCoins() {
        int tries = 0;
        while (mob("Гном") == null && tries++ < 500) run("spawn wandering_trader 3 64 3");
        Villager gnome = (Villager) mob("Гном");
        assertNotNull(gnome);
        assertEquals(30, gnome.getHealth());
        // The trader it replaced never stays.
        assertEquals(tries - 1, world().getEntities().stream().filter(e -> e.getType() == EntityType.WANDERING_TRADER).count());
        List<MerchantRecipe> trades = gnome.getRecipes();
        assertTrue(trades.size() == 5 || trades.size() == 6, "trades " + trades.size());
        for (MerchantRecipe trade : trades) {
            ItemStack price = trade.getIngredients().get(0);
            assertEquals("§6Галька.", price.getItemMeta().getDisplayName());
            assertTrue(price.getAmount() >= 5);
        }
    }
}
