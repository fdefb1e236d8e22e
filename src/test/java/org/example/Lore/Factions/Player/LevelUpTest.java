/*
 * Tests faction experience gains: kills for the death faction and for strangers below level three,
 * ripe crops, saplings, breeding and taming for light, and solitary travel for strangers. It also
 * checks rewards when one gain crosses several levels and the level-eight message that every
 * faction except none receives. The level helper reads the player's PlayerLevel, killZombie gives
 * a one-hit husk kill, and crop places a crop of a chosen ripeness.
 */
package org.example.Lore.Factions.Player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class LevelUpTest extends PluginTest {

    @Test
    void deathKillingAMonsterGetsFiveXp() {
        Player steve = join("Steve");
        // Experience starts at 0, so the total shows only what this kill gave.
        run("/faction set Steve death", "/faction exp set Steve 0");
        killZombie(steve);
        assertSaw("[Steve] [boss bar] §a+5 XP");
        // The first kill also completes killer_root, worth 100.
        assertEquals(105, level(steve).getExperience());
    }

    @Test
    void killXpIsForDeathAndStrangerBelowLevelThree() {
        Player steve = join("Steve");
        run("/faction set Steve light");
        killZombie(steve);
        // Light gets nothing from kills, and strangers get kill XP only below level three, so
        // level 3 is just outside that range.
        run("/faction set Steve stranger", "/faction level Steve 3");
        killZombie(steve);
        // Neither kill printed the five-XP message.
        assertFalse(saw("+5 XP"));
    }

    @Test
    void lightGetsXpOnlyFromRipeCrops() {
        Player steve = join("Steve");
        run("/faction set Steve light", "/faction exp set Steve 0");
        crop(5, 64, 5, "wheat", false);
        crop(6, 64, 5, "wheat", true);
        run("Steve break 5 64 5", "Steve break 6 64 5");
        // Only the ripe wheat counts: the unripe one gives 0 and the ripe one gives 1.
        assertEquals(1, level(steve).getExperience());
    }

    @Test
    void lightGetsXpForPlantingASaplingAndForRipeCarrotsPotatoesAndBeetroots() {
        Player steve = member("Steve", "light", 0);
        // A click that plants nothing gives nothing; the sapling is looked for a tick after the click.
        run("/faction exp set Steve 0", "Steve give oak_sapling", "Steve use 4 63 5", "tick 1");
        assertEquals(0, level(steve).getExperience());
        // Clicking the block below and placing the sapling on top of it counts once the tick has
        // passed.
        run("Steve use 5 63 5", "Steve place 5 64 5", "tick 1");
        crop(6, 64, 5, "carrots", true);
        crop(7, 64, 5, "potatoes", true);
        crop(8, 64, 5, "beetroots", true);
        run("Steve break 6 64 5", "Steve break 7 64 5", "Steve break 8 64 5");
        // The sapling plus the three ripe crops bring the total to 4.
        assertEquals(4, level(steve).getExperience());
    }

    @Test
    void lightGetsXpAndSanityForBreedingAndTaming() {
        Player steve = member("Steve", "light", 0);
        Entity wolf = steve.getWorld().spawnEntity(new Location(steve.getWorld(), 2, 64, 0), EntityType.WOLF);
        Entity mate = steve.getWorld().spawnEntity(new Location(steve.getWorld(), 3, 64, 0), EntityType.WOLF);
        int sanity = plugin.getSanitySystem().getSanity(steve.getUniqueId());
        // Breeding and taming run in one batch, right after experience is reset to 0.
        run("/faction exp set Steve 0", "Steve breed " + wolf.getEntityId() + " " + mate.getEntityId(), "Steve tame " + wolf.getEntityId());
        // The two parents plus the newborn pup make three wolves.
        assertEquals(3, steve.getWorld().getEntities().stream().filter(e -> e.getType() == EntityType.WOLF).count());
        // Breeding and taming together give 75 XP.
        assertEquals(75, level(steve).getExperience());
        // Sanity rises by 13 over its value before breeding.
        assertEquals(sanity + 13, plugin.getSanitySystem().getSanity(steve.getUniqueId()));
    }

    @Test
    void strangerTravellingAloneGetsFiveXpPerFiftyBlocks() {
        Player steve = join("Steve");
        // Two 30-block moves cover 60 blocks, which is one full 50-block step and so one 5-XP
        // reward.
        run("/faction set Steve stranger", "/faction exp set Steve 0", "Steve move 30 64 0", "Steve move 60 64 0");
        assertSaw("[Steve] [action bar] §6Вы находитесь в одиночестве и получаете бонусный опыт!");
        assertEquals(5, level(steve).getExperience());
    }

    /** 7400 + 100 XP at level 1 passes levels 2 and 3, and each gives its own reward. */
    @Test
    void aGainAcrossTwoLevelsUnlocksTheLowerLevelsSkillToo() {
        Player steve = join("Steve");
        // Slot 8 is selected before breaking the obsidian, whose 100 XP lifts 7400 to 7500 and
        // passes levels 2 and 3 in one gain.
        run("/faction set Steve death", "/faction level Steve 1", "/faction exp set Steve 7400", "setblock 3 64 3 obsidian",
                "Steve slot 8", "Steve break 3 64 3");
        assertEquals(3, level(steve).getLevel());
        YamlConfiguration skills = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "playerskills.yml"));
        // The unlocked skill is stored in playerskills.yml under players.<uuid>.skills.
        assertTrue(skills.getStringList("players." + steve.getUniqueId() + ".skills").contains("sacrifice_scream"));
        // The level-up also unlocks the ritual dagger recipe.
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey(plugin, "ritual_dagger")));
        assertSaw("[Steve] §6Вы открыли новый навык в связи с повышением уровня!");
    }

    @Test
    void levelEightTellsEveryFactionButNone() {
        Player steve = join("Steve");
        // A newly joined player has no faction, so this jump past level eight must print nothing.
        run("/faction level Steve 7", "/faction exp add Steve 30000");
        assertFalse(saw("Ваши пассивные силы растут"));
        run("/faction set Steve light", "/faction level Steve 7", "/faction exp add Steve 30000");
        // After joining the light faction, the same jump prints the message.
        assertSaw("[Steve] §6Ваши пассивные силы растут в связи с повышением уровня!");
    }

    private PlayerLevel level(Player player) {
        return plugin.getLevelManager().getPlayerLevel(player.getUniqueId());
    }

    /** A husk, since a zombie spawn may turn into a werewolf. */
    private void killZombie(Player player) {
        // Husk is a kind of Zombie, so the cast holds; at 1 health, a single hit kills it.
        Zombie zombie = (Zombie) player.getWorld().spawnEntity(new Location(player.getWorld(), 2, 64, 0), EntityType.HUSK);
        zombie.setHealth(1);
        run(player.getName() + " attack " + zombie.getEntityId());
    }

    private void crop(int x, int y, int z, String type, boolean ripe) {
        run("setblock " + x + " " + y + " " + z + " " + type);
        Block block = server.world("world").getBlockAt(x, y, z);
        Ageable data = (Ageable) block.getBlockData();
        // A ripe crop gets its maximum age and an unripe one gets age 0.
        data.setAge(ripe ? data.getMaximumAge() : 0);
        block.setBlockData(data);
    }
}
