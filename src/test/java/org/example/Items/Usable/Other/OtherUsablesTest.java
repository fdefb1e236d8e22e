/*
 * Tests one-off usable items: a mystic tome that splits into five enchanted books, a staff core
 * that must not be spent as a weather soul, the day-to-night time sphere, the infinite sphere's
 * one-hour recharge, a rain soul that brings rain without thunder, and the empty vessel that turns
 * one level into experience bottles. Several items succeed only by chance, so those tests keep
 * using a stack until the success message appears.
 */
package org.example.Items.Usable.Other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.example.Items.Equipable.Weapon.Staff.Base;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

// The time spheres keep their throttle and cooldown in static maps: each test that uses one has a player of its own.
class OtherUsablesTest extends PluginTest {

    @Test
    void aMysticTomeSplitsIntoFiveEnchantedBooks() {
        Player p = member("Reader", "stranger", 0);
        // Sixty-four tomes, held in slot 0.
        run("Reader /item usable tome 64", "Reader slot 0");
        // One read in ten fails and costs a tome: read until one is understood.
        for (int i = 0; i < 64 && !saw("Вы разобрали сборник по томам!"); i++) run("Reader use");
        // Only enchanted books that actually store an enchantment are counted, and stack amounts
        // are added up, so 5 means five books in total.
        long books = Arrays.stream(p.getInventory().getContents())
                .filter(s -> s != null && s.getType() == Material.ENCHANTED_BOOK
                        && !((EnchantmentStorageMeta) s.getItemMeta()).getStoredEnchants().isEmpty())
                .mapToInt(ItemStack::getAmount).sum();
        assertEquals(5, books);
        run("Reader inv");
        // The inventory dump lists each book as its own single-item stack with stored
        // enchantments.
        assertSaw("1 x ENCHANTED_BOOK stored=[");
    }

    @Test
    void aStaffCoreIsNotUsedUpAsAWeatherSoul() {
        Player p = member("Corey", "light", 0);
        p.getInventory().setItem(0, Base.Core());
        run("Corey slot 0");
        // Thirty uses: if the core were treated as a weather soul, at least one would be spent and
        // the item in slot 0 would change.
        for (int i = 0; i < 30; i++) run("Corey use");
        assertEquals(Base.Core(), p.getInventory().getItem(0));
    }

    @Test
    void theTimeSphereTurnsDayToNight() {
        Player p = member("Chrono", "stranger", 0);
        run("time 1000", "Chrono /item usable time_sphere", "Chrono slot 0", "Chrono use");
        // Starting from time 1000, the sphere sets the world time to exactly 13000.
        assertEquals(13000, p.getWorld().getTime());
        assertSaw("Chrono дотронулся до сферы времени. Светило начало движение.");
    }

    @Test
    void theInfiniteSphereWaitsAnHourBetweenUses() {
        Player p = member("Keeper", "stranger", 0);
        // The second use comes right after the first, while the sphere is still recharging; the
        // time 1000 set by the command stays.
        run("time 14000", "Keeper /item usable intime_sphere", "Keeper slot 0", "Keeper use", "time 1000", "Keeper use");
        assertEquals(1000, p.getWorld().getTime());
        assertSaw("Сфера перезаряжается. Подождите ещё ");
        // The sphere is still a clock in slot 0, so the refused use did not consume it.
        assertEquals(Material.CLOCK, p.getInventory().getItem(0).getType());
    }

    @Test
    void aRainSoulBringsRainWithoutThunder() {
        Player p = member("Steve", "stranger", 0);
        // Thunder is started first, so the test shows that the soul removes the thunder but keeps
        // the rain.
        run("weather thunder", "Steve /item usable rain_soul 64", "Steve slot 0");
        // One call in ten is refused and costs a soul: call until it is heard.
        for (int i = 0; i < 64 && !saw("воззвал к силам вод!"); i++) run("Steve use");
        assertTrue(p.getWorld().hasStorm());
        assertFalse(p.getWorld().isThundering());
    }

    @Test
    void theEmptyVesselSealsALevelIntoBottles() {
        Player p = member("Steve", "stranger", 0);
        // The reward lands in slot 0 and the bottle in slot 1; they fill the first two cells of
        // the top row.
        run("Steve /item material eclipse_reward", "Steve give glass_bottle", "Steve craft 0 1 - - - - - - -", "Steve slot 0");
        assertEquals("§6Пустой сосуд.", p.getInventory().getItem(0).getItemMeta().getDisplayName());
        run("Steve use");
        assertSaw("Недостаточно уровня для создания бутылки опыта.");
        // Ten levels minus the one sealed leaves 9, and that one level gives 4 bottles.
        run("Steve xp 10", "Steve use");
        assertEquals(9, p.getLevel());
        assertEquals(4, p.getInventory().getItem(p.getInventory().first(Material.EXPERIENCE_BOTTLE)).getAmount());
        assertSaw("Вы запечатали 1 уровень в 4 бутылей опыта.");
    }
}
