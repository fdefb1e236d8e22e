/*
 * Tests the spawn mirror, which teleports its holder to a chosen spawn after a 3-second warm-up.
 * holdMirror finds or crafts a mirror and selects it. startWarmup retries the sneaking use and
 * replaces a broken mirror between tries. Scrolling the hotbar while sneaking cycles through the
 * spawns and keeps the held slot where it was. The tests cover picking a spawn, wrapping round the
 * list, damage stopping the warm-up and a spawn that was never set.
 */
package org.example.Global.Teleports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

// Each test has a player of its own: the mirror keeps its scroll times and warm-ups in static maps.
class SpawnMirrorTest extends PluginTest {

    private boolean isMirror(ItemStack s) {
        // Recognises the mirror only by its exact display name, colour code included.
        return s != null && s.hasItemMeta() && s.getItemMeta().getDisplayName().equals("§bЗеркало?");
    }

    /** Takes the mirror in hand, crafting one when there is none; a slot change while sneaking would scroll. */
    private void holdMirror(Player p) {
        String n = p.getName();
        // Sneak is released first so that the slot change below selects the mirror instead of
        // scrolling the spawn.
        run(n + " sneak off");
        for (int i = 0; i < 36; i++) {
            if (isMirror(p.getInventory().getItem(i))) {
                run(n + " slot " + i);
                return;
            }
        }
        p.getInventory().clear();
        // After clearing, give fills slots 0 to 2 in order, so the pattern places amethyst in the
        // corners, copper on the edges and the ender pearl in the centre.
        run(n + " give amethyst_shard 4", n + " give copper_ingot 4", n + " give ender_pearl", n + " craft 0 1 0 1 2 1 0 1 0", n + " slot 0");
    }

    /** Sneak + right-click with the mirror until the warm-up starts (one use in a hundred breaks it instead). */
    private void startWarmup(Player p) {
        // At most 20 tries, each one re-checking the chat for the warm-up message before using
        // again.
        for (int i = 0; i < 20 && !saw("Телепортация начинается..."); i++) {
            if (!isMirror(p.getInventory().getItemInMainHand())) holdMirror(p);
            run(p.getName() + " sneak on", p.getName() + " use");
        }
        assertSaw("Телепортация начинается...");
    }

    @Test
    void scrollingWhileSneakingPicksTheSpawnAndTheMirrorTakesThereAfterThreeSeconds() {
        Player p = member("Traveler", "stranger", 0);
        run("Traveler move 50.5 64 50.5", "Traveler /gods setspawn death", "Traveler move 0.5 64 0.5");
        holdMirror(p);
        int held = p.getInventory().getHeldItemSlot();
        // Sneaking and moving to the next slot selects the next spawn, here the death spawn that
        // was just set.
        run("Traveler sneak on", "Traveler slot " + (held + 1));
        assertSaw("Выбран спавн: Смерти");
        assertEquals(held, p.getInventory().getHeldItemSlot());
        startWarmup(p);
        // Fifty-eight ticks in, the player is still at x 0.5; two more ticks complete the 60-tick
        // warm-up.
        run("tick 58");
        assertEquals(0.5, p.getLocation().getX());
        run("tick 2");
        assertSaw("Телепортация окончена!");
        assertEquals(50.5, p.getLocation().getX());
    }

    @Test
    void scrollingUpFromTheMainSpawnWrapsToTheStrangersOne() {
        Player p = member("Wanderer", "stranger", 0);
        holdMirror(p);
        // Going from slot 0 to slot 8 scrolls upward, and from the main spawn that wraps round to
        // the strangers' spawn.
        run("Wanderer sneak on", "Wanderer slot 8");
        assertSaw("Выбран спавн: Странника");
        run("Wanderer sneak off", "Wanderer use");
        assertSaw("Текущий спавн: Странника");
    }

    @Test
    void damageStopsTheWarmupAndASecondUseIsRefused() {
        Player p = member("Hurt", "stranger", 0);
        run("Hurt /gods setspawn main", "Hurt move 20.5 64 20.5");
        startWarmup(p);
        // A second use during the warm-up is refused rather than restarting it.
        run("Hurt use");
        assertSaw("Телепортация уже запущена!");
        LivingEntity spider = (LivingEntity) p.getWorld().spawnEntity(p.getLocation(), EntityType.SPIDER);
        spider.attack(p);
        assertSaw("Телепортация прервана из-за получения урона!");
        run("tick 60");
        // Once the spider's hit cancels the warm-up, the player has not moved even after the full
        // 60 ticks.
        assertEquals(20.5, p.getLocation().getX());
    }

    @Test
    void aSpawnNobodySetIsAnError() {
        Player p = member("Lost", "stranger", 0);
        // Empties the recorded lines so the checks below only see output from this attempt.
        Out.clear();
        startWarmup(p);
        run("tick 60");
        assertSaw("Ошибка: точка спавна не установлена!");
        assertTrue(p.getLocation().getX() == 0.5);
    }
}
