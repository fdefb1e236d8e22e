/*
 * Gives a player the necromancer scythe and checks the skeleton minion it calls. Moving while
 * holding the scythe summons one minion, named after the owner. The minion does not hurt its owner
 * and turns on whoever the owner strikes. Moving without the scythe in hand dismisses it.
 */
package org.example.Items.Equipable.Weapon.FromMobs.MiniBoss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class NekrScythTest extends PluginTest {

    /**
     * Living skeletons whose name marks them as this player's minion.
     */
    private List<Skeleton> minions(Player p) {
        return p.getWorld().getEntitiesByClass(Skeleton.class).stream()
                .filter(s -> !s.isDead() && s.getName().equals("§7Прислужник §7" + p.getName())).toList();
    }

    @Test
    void scytheKeepsOneMinionThatSparesItsOwnerAndHuntsWhomHeHits() {
        Player steve = join("Steve");
        steve.setOp(true);
        steve.closeInventory();
        steve.getInventory().clear();
        Player alex = join("Alex");
        alex.teleport(steve.getLocation().clone().add(2, 0, 0));
        // Two moves with the scythe in slot 0 give the summon its chance to fire.
        run("Steve /item weapon scyth", "Steve move 1 64 1", "Steve move 2 64 1");
        // One skeleton spawn in twenty becomes a skeleton warrior instead: call the minion again.
        for (int i = 0; i < 50 && minions(steve).isEmpty(); i++) run("Steve slot 5", "Steve move 1 64 1", "Steve slot 0", "Steve move 2 64 1");
        // Only one minion is kept at a time.
        assertEquals(1, minions(steve).size());
        Skeleton minion = minions(steve).get(0);

        minion.attack(steve);
        // The minion's attack on its owner leaves him at full health.
        assertEquals(20, steve.getHealth(), 1e-9);
        run("Steve attack " + alex.getEntityId());
        assertEquals(alex, minion.getTarget());

        // Moving without the scythe sends the minion away.
        run("Steve slot 5", "Steve move 3 64 1");
        assertTrue(minions(steve).isEmpty());
    }
}
