/*
 * Tests the mount keychains and the wooden whistle that summons them. A keychain shift-clicked
 * into the belt decides the horse type, and a blow on the whistle in slot 8 spawns that horse with
 * the player seated on it. rider leaves only the kit belt, in slot 0, so the slot numbers are
 * known; buckle puts a keychain into the belt; blow retries until an intact whistle remains. The
 * tests cover crafting, the cooldown, the horse leaving on damage or dismount, and the checks for
 * ground and for a keychain.
 */
package org.example.Items.Equipable.Accessory.Mounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Material.AshMaterial;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class MountsTest extends PluginTest {

    /** Joins with only the kit belt, in slot 0. */
    private Player rider(String name) {
        Player p = join(name);
        p.setOp(true);
        p.closeInventory();
        // The belt is kept before clearing and then put back in slot 0.
        ItemStack belt = find(p, "Ремень для аксессуаров");
        p.getInventory().clear();
        p.getInventory().setItem(0, belt);
        return p;
    }

    /** Puts the keychain named so into the belt. */
    private void buckle(Player p, String keychain) {
        int slot = p.getInventory().first(find(p, keychain));
        // While the belt menu is open, hotbar slot s is raw slot 36 + s.
        run(p.getName() + " slot 0", p.getName() + " use", p.getName() + " click " + (36 + slot) + " shift", p.getName() + " close");
    }

    /** Blows the whistle in slot 8; one blow in a hundred breaks it, then a new one is blown. */
    private void blow(Player p) {
        run(p.getName() + " slot 8");
        for (int i = 0; i < 20; i++) {
            if (!MountWhistle.isWoodenWhistle(p.getInventory().getItem(8))) {
                p.getInventory().setItem(8, new MountWhistle().createWoodenWhistle());
            }
            run(p.getName() + " use");
            // Returns as soon as a blow leaves the whistle intact; after 20 broken whistles it
            // gives up silently.
            if (MountWhistle.isWoodenWhistle(p.getInventory().getItem(8))) return;
        }
    }

    @Test
    void craftedWhistleCallsTheWhiteHorseOfTheBeltEveryThirtySeconds() {
        Player steve = rider("Steve");
        // With the belt in slot 0, the reward lands in slot 1 and the planks in slot 2, so five
        // planks surround the reward in the centre.
        run("Steve /item material eclipse_reward", "Steve give oak_planks 5", "Steve craft - 2 - 2 1 2 2 2 -");
        ItemStack whistle = find(steve, "Деревянный свисток.");
        assertNotNull(whistle);
        steve.getInventory().setItem(steve.getInventory().first(whistle), null);
        // The whistle is moved to slot 8, where blow uses it.
        steve.getInventory().setItem(8, whistle);
        run("Steve /item mount horse");
        buckle(steve, "Белая лошадь.");

        blow(steve);
        assertSaw("[Steve] §aВаш верный конь появился!");
        Entity horse = steve.getVehicle();
        assertEquals(EntityType.HORSE, horse.getType());
        assertEquals("§6Конь игрока: Steve", horse.getName());
        // A second blow within the cooldown is refused and reports the time left.
        blow(steve);
        assertSaw("[Steve] §cСвисток перезаряжается! Осталось: ");
        // Any hurt to the rider sends the horse away.
        steve.damage(1);
        assertSaw("[Steve] §7Ваш конь убегает...");
        assertTrue(horse.isDead());
    }

    @Test
    void skeletonKeychainIsCraftedFromTheWhiteOneAndItsHorseLeavesWithItsRider() {
        Player steve = rider("Steve");
        ItemStack ash = AshMaterial.createAsh();
        ash.setAmount(3);
        // Three ash in slot 1 fill the top row of the grid.
        steve.getInventory().setItem(1, ash);
        // hot blood 2-4, white keychain 5, bones 6
        run("Steve /item material hot_blood 3", "Steve /item mount horse", "Steve give bone 2", "Steve craft 1 1 1 2 5 3 6 4 6");
        assertNotNull(find(steve, "Костяная лошадь."));
        buckle(steve, "Костяная лошадь.");
        steve.getInventory().setItem(8, new MountWhistle().createWoodenWhistle());
        blow(steve);
        Entity horse = steve.getVehicle();
        assertEquals(EntityType.SKELETON_HORSE, horse.getType());
        run("Steve dismount");
        assertSaw("[Steve] §7Ваш конь исчезает...");
        // Dismounting makes the skeleton horse vanish.
        assertTrue(horse.isDead());
        // Getting off ends the hurt handler too: a later hit sends no horse away.
        Out.clear();
        steve.damage(1);
        assertFalse(saw("Ваш конь убегает"));

        Player alex = rider("Alex");
        run("Alex /item mount horse_zombie");
        buckle(alex, "Зомби-лошадь.");
        alex.getInventory().setItem(8, new MountWhistle().createWoodenWhistle());
        blow(alex);
        // The zombie keychain summons a zombie horse in the same way.
        assertEquals(EntityType.ZOMBIE_HORSE, alex.getVehicle().getType());
    }

    @Test
    void theWhistleNeedsSolidGroundAndAKeychainInTheBelt() {
        Player steve = rider("Steve");
        steve.getInventory().setItem(8, new MountWhistle().createWoodenWhistle());
        // Six blocks up the player has no ground underfoot, so the whistle refuses.
        steve.teleport(steve.getLocation().clone().add(0, 6, 0));
        blow(steve);
        assertSaw("[Steve] §cВы должны стоять на твёрдой поверхности!");
        run("Steve move 0.5 64 0.5");
        blow(steve);
        blow(steve);
        // Back on the ground but with no keychain in the belt, two blows bring no horse and never
        // reach the cooldown.
        assertNull(steve.getVehicle());
        assertFalse(saw("Свисток перезаряжается!"));
    }
}
