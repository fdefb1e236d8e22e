/*
 * Tests the faction instruments: the backpack, the growing stick and the possessing staff. Recipes
 * are open only to one faction from a set level, so each test builds a player with member() and
 * crafts or receives the tool, and hold() selects it. The backpack saves its contents to a file
 * per player when it is closed and reads them back when it is reopened. How many of its slots are
 * open depends on the player's level.
 */
package org.example.Items.Usable.Instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class InstrumentsTest extends PluginTest {

    /**
     * Leather fills the outer ring and the middle row is reward, pearl, reward. Each give fills
     * the next slot.
     */
    private void craftBackpack(Player p) {
        String n = p.getName();
        run(n + " give leather 6", n + " /item material eclipse_reward 2", n + " give ender_pearl", n + " craft 0 0 0 1 2 1 0 0 0");
    }

    /**
     * Bone meal fills the first two top cells and the two sticks run down the middle column.
     */
    private void craftGrowingStick(Player p) {
        String n = p.getName();
        run(n + " give bone_meal 2", n + " give stick 2", n + " craft 0 0 - - 1 - - 1 -");
    }

    @Test
    void theBackpackKeepsWhatThePlayerPutsInItsOpenSlots() {
        Player p = member("Steve", "stranger", 3);
        craftBackpack(p);
        hold(p, "Рюкзачок");
        run("Steve give diamond 5", "Steve use");
        assertEquals("§2Рюкзачок", p.getOpenInventory().getTitle());
        // Level 3 opens six slots: the seventh holds a blocker that stays put.
        run("Steve click 6");
        assertEquals(Material.RED_STAINED_GLASS_PANE, p.getOpenInventory().getTopInventory().getItem(6).getType());
        int diamonds = p.getInventory().first(Material.DIAMOND);
        // The raw slot numbers match an 18-slot top inventory. Hotbar slot h is raw 45 + h and
        // main slot s is raw 9 + s, so diamonds in slot 0 are clicked at 45.
        run("Steve click " + (diamonds < 9 ? 45 + diamonds : 9 + diamonds) + " shift", "Steve close");
        assertNull(p.getInventory().getItem(diamonds));
        // Closing writes the contents to backpacks/<uuid>.yml in the plugin's data folder.
        assertTrue(new File(plugin.getDataFolder(), "backpacks/" + p.getUniqueId() + ".yml").exists());
        run("Steve use");
        assertEquals(Material.DIAMOND, p.getOpenInventory().getTopInventory().getItem(0).getType());
        // Reopening restores all 5 diamonds into the first backpack slot.
        assertEquals(5, p.getOpenInventory().getTopInventory().getItem(0).getAmount());
    }

    @Test
    void aLevelUpOpensTheBackpackSlotsThatWereBlocked() {
        Player p = member("Steve", "stranger", 3);
        craftBackpack(p);
        hold(p, "Рюкзачок");
        // Raising Steve to level 10 between two openings clears the blocker from slot 6.
        run("Steve use", "Steve close", "/faction level Steve 10", "Steve use");
        assertNull(p.getOpenInventory().getTopInventory().getItem(6));
    }

    @Test
    void onlyStrangersOfLevelThreeCraftTheBackpack() {
        // A level-2 stranger fails on level and a level-3 light member fails on faction.
        Player low = member("Novice", "stranger", 2);
        craftBackpack(low);
        Player light = member("Keeper", "light", 3);
        craftBackpack(light);
        assertNull(find(low, "Рюкзачок"));
        assertNull(find(light, "Рюкзачок"));
    }

    @Test
    void theGrowingStickGrowsACropAStage() {
        Player p = member("Steve", "light", 3);
        craftGrowingStick(p);
        hold(p, "Палочка роста");
        // Each use on the freshly set wheat advances it one stage, so two uses give age 2.
        run("setblock 2 64 0 wheat", "Steve use 2 64 0", "Steve use 2 64 0");
        assertEquals(2, ((Ageable) p.getWorld().getBlockAt(2, 64, 0).getBlockData()).getAge());
    }

    @Test
    void onlyTheLightOfLevelThreeCraftsTheGrowingStick() {
        Player low = member("Novice", "light", 2);
        craftGrowingStick(low);
        Player stranger = member("Walker", "stranger", 3);
        craftGrowingStick(stranger);
        assertNull(find(low, "Палочка роста"));
        assertNull(find(stranger, "Палочка роста"));
    }

    @Test
    void thePossessingStaffSetsAFocusThatPullsMonstersWhileSneaking() {
        Player p = member("Steve", "death", 0);
        run("Steve /item instrument possessing_staff");
        hold(p, "Посох управления.");
        // The spider spawns 12 blocks along +z, south of the player.
        LivingEntity spider = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(0, 0, 12), EntityType.SPIDER);
        run("Steve sneak on", "Steve move 0.5 64 0.5", "tick 2");
        assertSaw("Фокус активирован!");
        ArmorStand focus = p.getWorld().getEntitiesByClass(ArmorStand.class).iterator().next();
        assertEquals("§5Фокус одержимости", focus.getCustomName());
        // Looking south, the focus sits seven blocks ahead and pulls the spider back towards it.
        assertTrue(spider.getVelocity().getZ() < 0);
        // The spider has not moved past its spawn point at z 12.5.
        assertTrue(spider.getLocation().getZ() < 12.5, "still where it spawned");
        run("Steve sneak off", "Steve move 0.5 64 0.5");
        // Letting go of sneak removes the focus.
        assertTrue(focus.isDead());
        run("Steve sneak on", "Steve move 0.5 64 0.5");
        // Sneaking again right away hits the cooldown.
        assertSaw("КД: ");
    }

    @Test
    void reachingLevelThreeTeachesTheLightTheGrowingStickRecipe() {
        Player p = member("Steve", "light", 2);
        // 5000 experience is enough to take Steve from level 2 past level 3, where the recipe is
        // taught.
        run("/faction exp add Steve 5000");
        NamespacedKey key = new NamespacedKey(plugin, "grow_stick");
        assertTrue(p.hasDiscoveredRecipe(key));
        assertEquals("§aПалочка роста", Bukkit.getRecipe(key).getResult().getItemMeta().getDisplayName());
    }
}
