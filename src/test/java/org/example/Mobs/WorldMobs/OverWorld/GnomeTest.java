/*
 * Spawns wandering traders until one turns into a gnome, then checks its health, that the trader
 * it replaced is gone and that every trade is priced in coins. A second test buys the first offer
 * with two full stacks of coins and checks the coins paid, the item received, the sanity gain and
 * the boss-bar XP line.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.example.Items.Material.OtherMaterials;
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
        // The gnome offers either five or six trades.
        assertTrue(trades.size() == 5 || trades.size() == 6, "trades " + trades.size());
        for (MerchantRecipe trade : trades) {
            ItemStack price = trade.getIngredients().get(0);
            // Each trade's first ingredient is the coin, at five or more per trade.
            assertEquals("§6Галька.", price.getItemMeta().getDisplayName());
            assertTrue(price.getAmount() >= 5);
        }
    }

    @Test
    void aGnomeSellsItsOfferForCoinsAndTheTradeCalmsAndPaysTheLight() {
        // A light-faction op at level 0, so the sanity and XP changes below come from the trade.
        Player steve = member("Steve", "light", 0);
        for (int i = 0; i < 500 && mob("Гном") == null; i++) run("spawn wandering_trader 3 64 3");
        Villager gnome = (Villager) mob("Гном");
        ItemStack coins = OtherMaterials.createCoin();
        coins.setAmount(64);
        steve.getInventory().setItem(0, coins.clone());
        // Two stacks of 64 give 128 coins, so the balance after one purchase is exact.
        steve.getInventory().setItem(1, coins.clone());
        int sanity = plugin.getSanitySystem().getSanity(steve.getUniqueId());
        MerchantRecipe offer = gnome.getRecipes().get(0);
        // The trade menu is opened before buying offer 0, the same offer read above.
        run("Steve trades " + gnome.getEntityId(), "Steve buy " + gnome.getEntityId() + " 0");
        assertSaw("[Steve] [trade] 0: " + offer.getIngredients().get(0).getAmount() + " x GOLD_NUGGET \"§6Галька.\"");
        assertTrue(steve.getInventory().containsAtLeast(coins, 128 - offer.getIngredients().get(0).getAmount()));
        // Together with the line above, this pins the coins left at exactly 128 minus the price:
        // with a price of 5, at least 123 remain and not 124.
        assertFalse(steve.getInventory().containsAtLeast(coins, 129 - offer.getIngredients().get(0).getAmount()));
        assertTrue(steve.getInventory().containsAtLeast(offer.getResult(), offer.getResult().getAmount()));
        // One trade raises sanity by exactly 1.
        assertEquals(sanity + 1, plugin.getSanitySystem().getSanity(steve.getUniqueId()));
        assertSaw("[Steve] [boss bar] §a+15 XP");
    }
}
