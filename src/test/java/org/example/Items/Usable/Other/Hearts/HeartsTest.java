/*
 * Tests summoning hearts: an ent heart is crafted and then used, which summons the ent beside the
 * player and starts a six-hour cooldown. While that cooldown runs, other hearts are refused and
 * kept. The possessed phantom heart is refused by day and, at night, summons the phantom ten
 * blocks above the player. The named helper finds the summoned bosses by their custom names.
 */
package org.example.Items.Usable.Other.Hearts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

/** The six-hour cooldowns are kept per player for the whole JVM, so each test uses a player of its own. */
class HeartsTest extends PluginTest {

    /**
     * Returns the first entity whose custom name equals name, or null; calling equals on name
     * copes with entities that have no custom name.
     */
    private Entity named(World world, String name) {
        return world.getEntities().stream().filter(e -> name.equals(e.getCustomName())).findFirst().orElse(null);
    }

    @Test
    void craftedEntHeartSummonsTheEntAndStartsSixHours() {
        Player p = join("Gardener");
        p.setOp(true);
        p.getInventory().clear();
        run("Gardener /item material eclipse_reward 2", "Gardener /item material nature_soul 1", "Gardener /item material hot_blood 1");
        // Rewards beside the soul, hot blood under it.
        run("Gardener craft - - - 0 1 0 - 2 -");
        ItemStack heart = find(p, "Сердце энта");
        assertNotNull(heart);

        // The heart has to be in the held slot for the use command to act on it.
        p.getInventory().setHeldItemSlot(p.getInventory().first(heart));
        run("Gardener use");
        assertSaw("Сердце призыва использовано! КД: 6 часов.");
        Entity ent = named(p.getWorld(), "§2§lЭнт");
        assertNotNull(ent);
        // The ent has to appear within two blocks of the player.
        assertTrue(ent.getLocation().distance(p.getLocation()) < 2);
        assertNull(find(p, "Сердце энта"));

        // Any other heart waits for the same six hours and is kept.
        run("Gardener /item usable nekromant_heart 1");
        p.getInventory().setHeldItemSlot(p.getInventory().first(find(p, "Сердце некроманта")));
        run("Gardener use");
        assertSaw("Вы можете использовать сердце призыва через: ");
        assertNull(named(p.getWorld(), "§5Некромант"));
        assertNotNull(find(p, "Сердце некроманта"));
    }

    @Test
    void possessedPhantomHeartWorksOnlyAtNight() {
        Player p = join("Dreamer");
        p.getInventory().clear();
        p.getInventory().setItem(0, HeartsPossessedBoss.createPhantomHeart());
        // World time 1000 is daytime and 15000 is night, so the same heart is first refused and
        // then accepted.
        run("time 1000", "Dreamer use");
        assertSaw("Вызвать фантома можно только ночью.");
        assertNotNull(find(p, "Сердце одержимого кошмарного фантома"));

        run("time 15000", "Dreamer use");
        assertSaw("Сердце призыва использовано! КД: 6 часов.");
        Entity phantom = named(p.getWorld(), "§1Одержимый Кошмарный Фантом");
        assertNotNull(phantom);
        // The phantom spawns ten blocks above the player, within a one-block tolerance.
        assertEquals(p.getLocation().getY() + 10, phantom.getLocation().getY(), 1.0);
        assertNull(find(p, "Сердце одержимого кошмарного фантома"));
    }
}
