/*
 * Sends admin and player-only commands from the wrong sender and counts the refusal lines. It then
 * checks that no refused command changed any state.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Commands;
import standin.Out;

/** Who may run the commands: the admin commands need eclipse.admin (ops), and the player commands a player. */
class CommandAccessTest extends PluginTest {

    private long count(String line) {
        // Counts exact matches, so each refused command must print its line once.
        return Out.LINES.stream().filter(line::equals).count();
    }

    @Test
    void adminCommandsRefuseAPlayerWithoutOp() {
        Player steve = join("Steve");
        // Seven commands, each expected to print Commands.NO_PERMISSION; the level, the freeze
        // event and the zombie infection list are then checked as unchanged.
        run("Steve /item material blood", "Steve /book vampire", "Steve /gods destroyer", "Steve /faction level Steve 5",
                "Steve /event force freeze", "Steve /summon mob rat", "Steve /zombie add Steve");
        assertEquals(7, count("[Steve] " + Commands.NO_PERMISSION));
        assertEquals(0, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getLevel());
        assertFalse(plugin.getFreezeEvent().isActive());
        assertFalse(plugin.getZombieInfection().contains(steve.getUniqueId()));
    }

    @Test
    void skillUnlockAndLockAreForOpsOnly() {
        Player steve = join("Steve");
        run("Steve /skill unlock Steve dash");
        assertSaw("[Steve] §cУ вас нет прав.");
        assertTrue(plugin.getSkillManager().getUnlockedSkills(steve.getUniqueId()).isEmpty());
    }

    @Test
    void playerCommandsTellTheConsoleTheyAreForPlayers() {
        // Each of the six commands sent from the console prints the players-only line once.
        run("/homes", "/sanity", "/book vampire", "/gods create", "/clan list", "/skill");
        assertEquals(6, count("[console] §cТолько для игроков!"));
    }
}
