/*
 * Checks the plug-in's food rules. Villagers drop raw custom meat that a furnace cooks, and glow
 * berries give glowing and night vision. Human meat sickens others but feeds the death alliance,
 * and blood items cost sanity and feed or warn by alliance. Players join through member with an
 * alliance name, and killVillager hands them the meat. The blood tests read sanity before and
 * after eating and compare it by the fixed costs.
 */
package org.example.Global.GameChanges.FoodChanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class FoodChangesTest extends PluginTest {

    /** The player kills a villager at its feet and picks up what it drops. */
    private void killVillager(Player p) {
        // Spawned at the player's location so the drops land at the player's feet and are picked
        // up within the 20 ticks.
        LivingEntity villager = (LivingEntity) p.getWorld().spawnEntity(p.getLocation(), EntityType.VILLAGER);
        // One hit point, so a single attack kills.
        villager.setHealth(1);
        run(p.getName() + " attack " + villager.getEntityId(), "tick 20");
    }

    @Test
    void aKilledVillagerDropsHumanMeatThatSickensOthers() {
        Player steve = member("Steve", "light", 0);
        killVillager(steve);
        ItemStack meat = find(steve, "Сырая человечина");
        assertNotNull(meat);
        hold(steve, "Сырая человечина");
        run("Steve eat");
        assertSaw("Отвратительно!");
        // Amplifier 1 is Wither at level II.
        assertEquals(1, steve.getPotionEffect(PotionEffectType.WITHER).getAmplifier());
    }

    @Test
    void aFurnaceCooksRawCustomMeatIntoItsCookedKind() {
        Player steve = member("Steve", "light", 0);
        killVillager(steve);
        // first() gives the slot index of the meat stack to smelt.
        run("Steve smelt " + steve.getInventory().first(find(steve, "Сырая человечина")));
        assertSaw("[Steve] [smelt] result: 1 x COOKED_PORKCHOP \"§6Жареная человечина\"");
        assertNotNull(find(steve, "Жареная человечина"));
    }

    @Test
    void glowBerriesLightUpTheEater() {
        Player steve = member("Steve", "light", 0);
        run("Steve give glow_berries", "Steve slot 0", "Steve eat");
        assertTrue(steve.hasPotionEffect(PotionEffectType.GLOWING));
        assertTrue(steve.hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void theDeathAllianceFeedsOnHumanMeat() {
        Player steve = member("Steve", "death", 0);
        killVillager(steve);
        hold(steve, "Сырая человечина");
        run("Steve eat");
        assertSaw("Вас приятно покалывает.");
        assertSaw("+10 XP");
        // The death alliance gets no Wither from the meat.
        assertFalse(steve.hasPotionEffect(PotionEffectType.WITHER));
    }

    @Test
    void bloodCostsSanityAndFeedsOnlyTheDeathAlliance() {
        Player steve = member("Steve", "death", 0);
        Player alex = member("Alex", "stranger", 0);
        run("Steve /item material blood", "Alex /item material blood");
        int steveBefore = sanity(steve);
        int alexBefore = sanity(alex);
        // Clears earlier output, so the XP lines checked below come only from this eating.
        Out.clear();
        run("Steve slot 0", "Steve eat", "Alex slot 0", "Alex eat");
        assertEquals(steveBefore - 5, sanity(steve));
        assertEquals(alexBefore - 5, sanity(alex));
        assertSaw("[Steve] [boss bar] §a+25 XP");
        assertFalse(saw("[Alex] [boss bar] §a+25 XP"));
    }

    @Test
    void hotBloodBurnsAndHolyBloodWarnsTheDeathAlliance() {
        Player steve = member("Steve", "death", 0);
        int before = sanity(steve);
        run("Steve /item material hot_blood", "Steve slot 0", "Steve eat");
        assertTrue(steve.getFireTicks() > 0);
        assertEquals(before - 10, sanity(steve));
        run("Steve /item material holy_blood", "Steve slot 0", "Steve eat");
        assertSaw("Вы предаёте Затмение такими действиями...");
        // The hot blood took 10 and the holy blood gives 5 back, which leaves before - 5.
        assertEquals(before - 5, sanity(steve));
    }

    private int sanity(Player player) {
        return plugin.getSanitySystem().getSanity(player.getUniqueId());
    }
}
