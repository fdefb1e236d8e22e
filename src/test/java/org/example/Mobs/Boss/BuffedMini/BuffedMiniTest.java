package org.example.Mobs.Boss.BuffedMini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

/** The possessed mini-bosses: twice the health of the mini-boss they come from, and richer loot. */
class BuffedMiniTest extends MobTest {

    @Test
    void eachSpawnsWithItsNameHealthAndBossBar() {
        op("Steve");
        run("time 14000", "Steve /summon boss ent_possessed", "Steve /summon boss phantom_possessed",
                "Steve /summon boss nekromant_possessed");
        assertEquals(EntityType.BOGGED, mob("Одержимый Энт").getType());
        assertEquals(500, mob("Одержимый Энт").getHealth());
        assertEquals(EntityType.PHANTOM, mob("Одержимый Кошмарный Фантом").getType());
        assertEquals(400, mob("Одержимый Кошмарный Фантом").getHealth());
        assertEquals(EntityType.STRAY, mob("Одержимый Некромант").getType());
        assertEquals(500, mob("Одержимый Некромант").getHealth());
        for (String bar : List.of("§2§lОдержимый Энт", "§5Одержимый Кошмарный фантом", "§5Одержимый Некромант")) {
            assertSaw("[Steve] [boss bar] " + bar);
        }
    }

    @Test
    void possessedEntLashesPlayersCloseByAndPhantomScreamsAtHalfHealth() {
        Player steve = op("Steve");
        run("Steve /summon boss ent_possessed");
        aside(steve, mob("Одержимый Энт"));
        run("tick 1");
        assertSaw("Энт отбрасывает вас лозой!");
        assertTrue(steve.getHealth() <= 12);
        mob("Одержимый Энт").remove();

        steve.setHealth(20);
        run("time 14000", "Steve /summon boss phantom_possessed");
        mob("Одержимый Кошмарный Фантом").setHealth(200);
        int sanity = plugin.getSanitySystem().getSanity(steve.getUniqueId());
        run("tick 1");
        assertSaw("Вы ощущаете кошмары, ползущие по вашей спине.");
        assertTrue(steve.getHealth() <= 10);
        assertTrue(plugin.getSanitySystem().getSanity(steve.getUniqueId()) <= sanity - 25);
    }

    @Test
    void eachPaysXpAndDropsItsLoot() {
        Player steve = op("Steve");
        run("time 14000", "Steve /summon boss ent_possessed");
        killBy(steve, mob("Одержимый Энт"));
        assertSaw("урона энту и получили 5 опыта.");
        assertSaw("[Steve] [advancement] eclipse:boss_first_kill");
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey(plugin, "nature_ring")));
        List<ItemStack> loot = drops();
        assertTrue(count(loot, "Древний том.") >= 2);
        assertTrue(count(loot, "APPLE") >= 10);
        assertTrue(count(loot, "Природная душа") >= 5);

        run("Steve /summon boss phantom_possessed");
        killBy(steve, mob("Одержимый Кошмарный Фантом"));
        assertSaw("урона фантому и получили 2 опыта.");
        loot = drops();
        assertTrue(count(loot, "Ветряная душа") >= 3);
        assertTrue(count(loot, "PHANTOM_MEMBRANE") >= 12);

        run("Steve /summon boss nekromant_possessed");
        killBy(steve, mob("Одержимый Некромант"));
        assertSaw("урона Некроманту и получили 5 опыта.");
        loot = drops();
        assertTrue(count(loot, "Древний том.") >= 2);
        assertTrue(count(loot, "Бутылёк с кровью.") >= 2);
    }
}
