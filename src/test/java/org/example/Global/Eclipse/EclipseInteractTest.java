/*
 * Checks the Eclipse altar. A helper builds it with /gods create, restarts the server so that it
 * answers, and sets a sneaking DEATH player on top of it. The tests then use items or an empty
 * hand on the block at 10 64 10 and check chat, boss bar and action bar lines, inventory counts,
 * experience, fire and potion durations.
 */
package org.example.Global.Eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class EclipseInteractTest extends PluginTest {

    @Test
    void sneakRightClickWithCoalSacrificesItForABlessing() {
        Player steve = altarAndDeathPlayer();
        steve.getInventory().setItem(0, new ItemStack(Material.COAL, 2));
        // Experience is first set to 0 so that the 110 checked below counts only this sacrifice
        // and the advancement.
        run("Steve slot 0", "/faction exp set Steve 0", "Steve use 10 64 10");
        assertSaw("[Steve] §6Затмение приняло вашу жертву!");
        assertSaw("[Steve] [boss bar] §a+10 XP");
        assertSaw("[Steve] [action bar] §7Рассудок: §a+5");
        // One coal of the two is used up.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        ItemStack blessing = find(steve, "Благословление Затмения");
        assertNotNull(blessing);
        // The blessing is tagged with a sacrifice_reward byte in the plugin's namespace.
        assertTrue(blessing.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "sacrifice_reward"), PersistentDataType.BYTE));
        // 10 for the coal and 100 for the first prayer advancement.
        assertEquals(110, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience());
    }

    @Test
    void otherItemsAreRefusedAndTheAltarCannotBeBroken() {
        Player steve = altarAndDeathPlayer();
        steve.getInventory().setItem(0, new ItemStack(Material.DIRT));
        run("Steve slot 0", "Steve use 10 64 10", "Steve break 10 64 10");
        assertSaw("[Steve] §cЗатмение вас осуждает.");
        assertSaw("[Steve] §4Вы не способны убить божество.");
        // The break attempt leaves the altar block in place.
        assertEquals(Material.MAGMA_BLOCK, steve.getWorld().getBlockAt(10, 64, 10).getType());
        // A refused item sets the player on fire for 240 ticks, twelve seconds.
        assertEquals(240, steve.getFireTicks());
    }

    @Test
    void onlyTheAltarAnswersAndOnlyToASneakingPlayer() {
        Player steve = altarAndDeathPlayer();
        steve.getInventory().setItem(0, new ItemStack(Material.COAL));
        // A second magma block next to the altar is ignored, and the same use on the real altar
        // after sneaking stops is ignored too.
        run("setblock 11 64 10 magma_block", "Steve slot 0", "Steve use 11 64 10", "Steve sneak off", "Steve use 10 64 10");
        assertFalse(saw("Затмение приняло вашу жертву!"));
        // Both uses were refused, so the one coal is still there.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
    }

    @Test
    void theEmptyHandSacrificeWaitsTwelveHours() {
        altarAndDeathPlayer();
        run("Steve slot 8", "Steve use 10 64 10", "Steve use 10 64 10");
        // The first empty-hand use starts the wait, so the second one sees just under twelve hours
        // left.
        assertSaw("[Steve] §cВы не можете принести себя в жертву еще. Следующая попытка через: 11ч 59м");
    }

    /** A level-10 DEATH player gets the level-10 bonus, 3600 + 24000 ticks. */
    @Test
    void aLevelTenSacrificeGivesTheLevelTenBonus() {
        Player steve = altarAndDeathPlayer();
        run("/faction level Steve 10", "Steve slot 8");
        // The wait is stored in a per-player file named by UUID, which is why deleting it allows
        // another try.
        File cooldown = new File(plugin.getDataFolder(), "playerdata/" + steve.getUniqueId() + ".yml");
        // One try in five is refused by chance; each try starts the 12-hour wait, cleared here to try again.
        for (int i = 0; i < 50 && steve.getPotionEffect(PotionEffectType.SPEED) == null; i++) {
            cooldown.delete();
            run("Steve use 10 64 10");
        }
        // Both effects last the same 27600 ticks, so the bonus is applied to each effect rather
        // than to only one of them.
        assertEquals(27600, steve.getPotionEffect(PotionEffectType.SPEED).getDuration());
        assertEquals(27600, steve.getPotionEffect(PotionEffectType.STRENGTH).getDuration());
    }

    /** The altar is created with /gods create at 10 64 10 and answers after a restart. */
    private Player altarAndDeathPlayer() {
        Player steve = join("Steve");
        steve.setOp(true);
        run("Steve move 10 64 10", "Steve /gods create");
        // The altar position is read only at start-up, so the server is restarted before the altar
        // is used.
        restart();
        // After the restart, join is called again so the test holds the new Player object.
        steve = join("Steve");
        // Standing at y 65 puts the player on top of the altar block, and sneaking is switched on
        // because the altar answers only a sneaking player.
        run("/faction set Steve death", "Steve move 10 65 10", "Steve sneak on");
        return steve;
    }
}
