/*
 * Checks advancement grants: breaking obsidian by hand, a first kill, and sanity falling to the
 * low threshold while moving. Progress is read through the done helper, which looks up an
 * advancement in the eclipse namespace.
 */
package org.example.Manager.Achievements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class AdvancementListenerTest extends PluginTest {

    @Test
    void obsidianBrokenByHandGrantsLongObsidianAndAHundredXpOnce() {
        Player steve = join("Steve");
        // Experience is zeroed first so the final 100 is the reward alone; slot 8 is selected to
        // break by hand, and two broken blocks still ending at 100 show the reward is paid once.
        run("/faction exp set Steve 0", "setblock 3 64 3 obsidian", "setblock 4 64 3 obsidian", "Steve slot 8",
                "Steve break 3 64 3", "Steve break 4 64 3");
        assertTrue(done(steve, "long_obsidian"));
        assertSaw("[Steve] [advancement] eclipse:long_obsidian");
        assertEquals(100, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience());
    }

    @Test
    void obsidianBrokenWithAToolGrantsNothing() {
        Player steve = join("Steve");
        steve.getInventory().setItem(8, new ItemStack(Material.IRON_PICKAXE));
        run("setblock 3 64 3 obsidian", "Steve slot 8", "Steve break 3 64 3");
        assertFalse(done(steve, "long_obsidian"));
    }

    @Test
    void aKillOpensTheKillerTabAndLowSanityIsNoticedOnTheMove() {
        Player steve = join("Steve");
        // The husk is cast to Zombie, which Bukkit's Husk type extends; 100 damage from Steve
        // kills it and makes him the killer.
        Zombie zombie = (Zombie) steve.getWorld().spawnEntity(new Location(steve.getWorld(), 2, 64, 0), EntityType.HUSK);
        zombie.damage(100, steve);
        assertTrue(done(steve, "killer_root"));
        assertFalse(done(steve, "genocide"));

        // Sanity 21 does not trigger and 20 does; each check happens on the player's next move.
        plugin.getSanitySystem().setSanity(steve, 21);
        run("Steve move 1 64 0");
        assertFalse(done(steve, "low_sanity"));
        plugin.getSanitySystem().setSanity(steve, 20);
        run("Steve move 2 64 0");
        assertTrue(done(steve, "low_sanity"));
    }

    private boolean done(Player player, String key) {
        return player.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("eclipse", key))).isDone();
    }
}
