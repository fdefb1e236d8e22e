/*
 * Exercises the three home crystals end to end through scripted player commands. A bind crystal
 * records a home where the player stands after a still, sneaking use. A return crystal teleports
 * back to it after a warm-up, and a destroyer crystal lists and wipes the homes near it. bindHome
 * is the setup the tests share and finishes one tick after the name is typed, so results can be
 * asserted right after it. Homes are checked both in chat output and through HomeStorage, and one
 * test restarts the plugin to show that homes.yml carries them over.
 */
package org.example.Global.Teleports.Homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class HomesTest extends PluginTest {

    /** Binds a home where the player stands: crystal in hand, sneak + right-click a block, 5 s, then the name. */
    private void bindHome(Player p, String home) {
        String n = p.getName();
        run(n + " /item instrument bind_crystal");
        hold(p, "Кристалл привязи.");
        // Sneak is held through the whole 100-tick wait, which is 5 s at 20 ticks per second. The
        // name comes from the next chat message, and the last tick follows it so its reply can be
        // asserted.
        run(n + " sneak on", n + " use 0 63 0", "tick 100", n + " sneak off", n + " chat " + home, "tick 1");
    }

    @Test
    void aBoundHomeIsReturnedToAfterFiveStillSecondsAndSurvivesARestart() {
        Player steve = member("Steve", "stranger", 0);
        run("Steve move 10.5 64 10.5");
        bindHome(steve, "Дача");
        assertSaw("Дом 'Дача' успешно создан и выбран!");
        // A successful bind uses up the crystal; the failing binds in later tests keep it.
        assertNull(find(steve, "Кристалл привязи."));
        assertTrue(new File(plugin.getDataFolder(), "homes.yml").exists());

        restart();
        // steve is looked up again after the restart, and his home must be loaded back from
        // homes.yml.
        steve = member("Steve", "stranger", 0);
        run("Steve move 40.5 64 40.5", "Steve /item instrument return_crystal");
        hold(steve, "Кристалл возвращения");
        run("Steve sneak on", "Steve use");
        assertSaw("Телепортация началась. Не двигайтесь...");
        // At tick 90 of the warm-up the player is still where he stood, so the teleport happens
        // between tick 90 and tick 100.
        run("tick 90");
        assertEquals(40.5, steve.getLocation().getX());
        run("tick 10");
        assertSaw("Вы телепортированы домой: §7Дача.");
        assertEquals(new Location(steve.getWorld(), 10.5, 64, 10.5), steve.getLocation());
    }

    @Test
    void movingBreaksBindingAndReturnAndKeepsTheCrystal() {
        Player steve = member("Steve", "stranger", 0);
        // Moving three blocks at tick 20 of the 100-tick bind cancels it, and the remaining ticks
        // show that it never completes later.
        run("Steve /item instrument bind_crystal", "Steve slot 0", "Steve sneak on", "Steve use 0 63 0", "tick 20",
                "Steve move 3 64 0", "tick 100");
        assertSaw("Привязка прервана — вы двинулись.");
        assertFalse(saw("Привязка завершена!"));
        assertNotNull(find(steve, "Кристалл привязи."));

        bindHome(steve, "Дом");
        run("Steve move 20 64 20", "Steve /item instrument return_crystal");
        hold(steve, "Кристалл возвращения");
        run("Steve sneak on", "Steve use", "tick 20", "Steve move 21 64 20", "tick 100");
        assertSaw("Телепортация прервана — вы двинулись.");
        // The return was cancelled too: he stays at x 21 instead of going back to the home bound
        // at x 3.
        assertEquals(21, steve.getLocation().getX());
    }

    @Test
    void homeNamesMustBeThreeToTwentyCharactersAndNew() {
        Player steve = member("Steve", "stranger", 0);
        // "ab" has two characters, one under the minimum of three, so the crystal is not consumed.
        bindHome(steve, "ab");
        assertSaw("Имя дома должно быть от 3 до 20 символов.");
        assertNotNull(find(steve, "Кристалл привязи."));
        // Clearing removes the kept crystal so that the next bindHome starts with a fresh one.
        steve.getInventory().clear();
        bindHome(steve, "База");
        // The second bind under the same name is refused, so HomeStorage keeps exactly one home.
        bindHome(steve, "База");
        assertSaw("У вас уже есть дом с таким именем. Выберите другое имя.");
        assertNotNull(find(steve, "Кристалл привязи."));
        assertEquals(1, HomeStorage.getHomes(steve.getUniqueId()).size());
    }

    @Test
    void theReturnCrystalNeedsAHome() {
        Player steve = member("Steve", "stranger", 0);
        run("Steve /item instrument return_crystal");
        hold(steve, "Кристалл возвращения");
        run("Steve sneak on", "Steve use");
        assertSaw("У вас нет ни одного установленного дома.");
    }

    @Test
    void theDestroyerListsAndWipesTheHomesAroundIt() {
        Player steve = member("Steve", "stranger", 0);
        Player alex = member("Alex", "stranger", 0);
        bindHome(steve, "Крепость");
        // Alex stands two blocks from Steve's home. A use without sneaking only lists the homes,
        // while the sneaking use that follows starts a wipe lasting 61 ticks and consumes the
        // destroyer.
        run("Alex move 2 64 2", "Alex /item instrument destroy_crystal", "Alex slot 0", "Alex use");
        assertSaw("Найдено домов: 1");
        assertSaw("- Крепость (Владелец: Steve)");
        run("Alex sneak on", "Alex use", "tick 61");
        assertSaw("Дома уничтожены! Разрушитель иссяк.");
        assertTrue(HomeStorage.getHomes(steve.getUniqueId()).isEmpty());
        assertNull(find(alex, "Разрушитель"));
    }

    @Test
    void theDestroyerWipesTheHomeNearItNotAnotherOfTheSameName() {
        Player steve = member("Steve", "stranger", 0);
        Player alex = member("Alex", "stranger", 0);
        bindHome(alex, "База");
        run("Steve move 100.5 64 100.5");
        bindHome(steve, "База");
        Out.clear();
        // Steve lists and wipes at Alex's home, a hundred blocks from his own.
        run("Steve move 1 64 1", "Steve /item instrument destroy_crystal", "Steve slot 0", "Steve sneak off", "Steve use");
        assertSaw("- База (Владелец: Alex)");
        // A second use at his own home while the first counts down wipes nothing more.
        run("Steve sneak on", "Steve use", "Steve move 100.5 64 100.5", "Steve use", "tick 61");
        assertTrue(HomeStorage.getHomes(alex.getUniqueId()).isEmpty());
        // Steve's own home of the same name at 100.5 survives, so the wipe applies to the home
        // where it started, not to every home with that name.
        assertEquals(1, HomeStorage.getHomes(steve.getUniqueId()).size());
    }
}
