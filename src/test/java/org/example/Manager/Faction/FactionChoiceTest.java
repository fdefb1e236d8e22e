/*
 * Follows the faction menu that opens some ticks after a player without a faction joins. The first
 * click on a faction asks for confirmation, a second click on the same slot picks it, and a click
 * on another slot restarts the confirmation. Picking closes the menu, sends the player to that
 * faction's spawn set by /gods setspawn, unlocks a starting skill and sets the chat prefix.
 * Closing the menu without a choice reopens it.
 */
package org.example.Manager.Faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class FactionChoiceTest extends PluginTest {

    /**
     * The menu title, compared with the open inventory's title to tell that this menu is showing.
     */
    private static final String MENU = "§eВыбери свою фракцию";

    @Test
    void menuOpensAfterJoinAndASecondClickChoosesTheFactionAndItsChatPrefix() {
        Player steve = join("Steve");
        steve.setOp(true);
        // The death spawn is set at 20, 64, -7 and the player then walks to the origin, so landing
        // back on x 20 after the pick shows the teleport.
        run("Steve move 20 64 -7", "Steve /gods setspawn death", "Steve move 0 64 0", "tick 40");
        assertEquals(MENU, steve.getOpenInventory().getTitle());

        // In this menu slot 11 picks the death faction and slot 13 the light faction.
        run("Steve click 11");
        assertSaw("[Steve] §6Подтвердите выбор: нажмите ещё раз на ту же фракцию");
        run("Steve click 11");
        assertSaw("[Steve] [title] §aФракция выбрана | §f§cАльянс Смерти");
        assertEquals("DEATH", plugin.getLevelManager().getFaction(steve.getUniqueId()));
        assertNull(steve.getOpenInventory());
        assertEquals(20, steve.getLocation().getBlockX());
        // Picking death unlocks blood_take as a starting skill.
        assertTrue(plugin.getSkillManager().getUnlockedSkills(steve.getUniqueId()).contains("blood_take"));

        run("Steve chat привет");
        assertSaw("[chat] §c[Смерть] §fSteve: §7привет");
    }

    @Test
    void anotherFactionRestartsTheConfirmationAndLightStartsWithFullSanity() {
        Player steve = join("Steve");
        steve.setOp(true);
        run("Steve /gods setspawn light", "tick 40", "Steve click 11", "Steve click 13");
        assertSaw("[Steve] §cВы выбрали другую фракцию. Подтвердите выбор заново.");
        assertNull(plugin.getLevelManager().getFaction(steve.getUniqueId()));
        run("Steve click 13");
        assertEquals("LIGHT", plugin.getLevelManager().getFaction(steve.getUniqueId()));
        // A player who picks light starts with sanity 120.
        assertEquals(120, plugin.getSanitySystem().getSanity(steve.getUniqueId()));
    }

    @Test
    void closingWithoutAFactionReopensTheMenuAndTheChatHasNoPrefix() {
        Player steve = join("Steve");
        run("tick 40", "Steve close", "tick 1");
        assertEquals(MENU, steve.getOpenInventory().getTitle());
        run("Steve chat привет");
        // With no faction the prefix is empty, so the line keeps the space before the name colour.
        assertSaw("[chat]  §fSteve: §7привет");
    }

    @Test
    void aChatLineWithAPercentSignKeepsItsPrefix() {
        member("Steve", "stranger", 0);
        // The stranger prefix in the expected line shows Steve is set up as a stranger. The
        // percent sign must pass through unchanged without disturbing the prefix.
        run("Steve chat 100% sure");
        assertSaw("[chat] §e[Странник] §fSteve: §7100% sure");
    }

    @Test
    void aPlayerWithAFactionGetsNoMenu() {
        Player steve = join("Steve");
        // After the faction is set, a rejoin and 40 more ticks must not bring the menu back.
        run("/faction set Steve stranger", "tick 40", "Steve close", "quit Steve", "join Steve", "tick 40");
        assertNull(steve.getOpenInventory());
    }
}
