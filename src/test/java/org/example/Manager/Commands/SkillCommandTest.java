/*
 * Exercises the skill command from the console and from a player. Unlocking puts the skill into
 * the player's selection menu, and clicking it there makes it the active skill, which is written
 * to playerskills.yml. Locking it removes both the unlock and the active choice. In the error
 * test, six commands give five distinct errors, because the first of the two identical unlocks
 * succeeds and only the second fails.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SkillCommandTest extends PluginTest {

    @Test
    void pickingAnUnlockedSkillInTheMenuMakesItActive() throws Exception {
        Player steve = join("Steve");
        run("/skill unlock Steve dash", "Steve /skill");
        assertSaw("[console] §aНавык dash открыт игроку Steve.");
        assertEquals("§2Выбор навыка", steve.getOpenInventory().getTitle());
        // Slot 0 of the menu holds the only unlocked skill, which is why the click that follows
        // targets slot 0.
        assertEquals("§6Рывок", steve.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName());
        run("Steve click 0");
        assertSaw("[Steve] §aАктивный навык: §6Рывок");
        assertEquals("dash", plugin.getSkillManager().getActiveSkill(steve.getUniqueId()));
        // The file is read straight after the click, so the active choice must already be written
        // by then.
        String saved = Files.readString(new File(plugin.getDataFolder(), "playerskills.yml").toPath());
        assertTrue(saved.contains("active: dash"), saved);
    }

    @Test
    void lockingTheActiveSkillClearsIt() {
        Player steve = join("Steve");
        run("/skill unlock Steve dash", "Steve /skill", "Steve click 0", "/skill lock Steve dash");
        assertSaw("[console] §aНавык dash закрыт игроку Steve.");
        // Locking the only unlocked skill leaves both an empty list and no active skill.
        assertNull(plugin.getSkillManager().getActiveSkill(steve.getUniqueId()));
        assertEquals(List.of(), plugin.getSkillManager().getUnlockedSkills(steve.getUniqueId()));
    }

    @Test
    void unlockAndLockAnswerTheirErrors() {
        join("Steve");
        run("/skill unlock Ghost dash", "/skill unlock Steve fly", "/skill unlock Steve", "/skill lock Steve rage",
                "/skill unlock Steve dash", "/skill unlock Steve dash");
        assertSaw("[console] §cИгрок не найден.");
        assertSaw("[console] §cНеизвестный навык: fly");
        assertSaw("[console] §cИспользование: /skill unlock <player> <id>");
        assertSaw("[console] §cУ игрока не открыт этот навык.");
        assertSaw("[console] §cУ игрока уже открыт этот навык.");
    }
}
