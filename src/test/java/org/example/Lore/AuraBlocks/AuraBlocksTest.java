package org.example.Lore.AuraBlocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class AuraBlocksTest extends PluginTest {

    private Player opWithEmptyInventory(String name) {
        Player p = join(name);
        p.setOp(true);
        p.getInventory().clear();
        return p;
    }

    @Test
    void craftedWarmthBlockIsPlacedSavedAndKeepsOthersAway() {
        Player steve = opWithEmptyInventory("Steve");
        run("Steve /item material eclipse_reward 4", "Steve /item material flask 1", "Steve give magma_block 4");
        // Magma corners, rewards at the sides, the flask in the middle.
        run("Steve craft 2 0 2 0 1 0 2 0 2");
        ItemStack block = find(steve, "Блок тепла");
        assertNotNull(block, "the warmth aura block is crafted");
        assertEquals(10, block.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "aura_radius"), PersistentDataType.INTEGER));

        steve.getInventory().setHeldItemSlot(steve.getInventory().first(block));
        run("Steve place 5 64 5");
        assertSaw("Успешно установлен блок тепла!");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "aura_blocks.yml"));
        assertEquals("warmer_aura", saved.getString("aura-blocks.block_0.type"));

        // A second aura block 20 blocks away is refused and not placed.
        run("Steve /item aura_block stranger 1", "Steve slot 0");
        run("Steve place 25 64 5");
        assertSaw("Нельзя установить аура-блок ближе 30 блоков к другому аура-блоку!");
        assertEquals(Material.AIR, steve.getWorld().getBlockAt(25, 64, 5).getType());
        assertNotNull(find(steve, "Блок странников"));
    }

    @Test
    void strangerAuraBuffsStrangersMarksOthersAndStopsWhenBroken() {
        Player steve = opWithEmptyInventory("Steve");
        Player alex = join("Alex");
        run("/faction set Steve stranger", "/faction set Alex light");
        run("Steve /item aura_block stranger 1", "Steve slot 0", "Steve place 0 64 0", "tick 1");
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED));
        assertTrue(alex.hasPotionEffect(PotionEffectType.GLOWING));
        assertFalse(alex.hasPotionEffect(PotionEffectType.INVISIBILITY));

        // Broken: the timer (every 7 s) stops at its next run, and the 20-second effects run out.
        run("Steve break 0 64 0", "tick 1000");
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(alex.hasPotionEffect(PotionEffectType.GLOWING));
    }

    /**
     * An aura block placed on the ground is still there after a restart, and every aura
     * type is reactivated from its own entry, also when an earlier entry was skipped because its block is gone.
     */
    @Test
    void strangerAuraComesBackAfterRestartPastASkippedEntry() {
        opWithEmptyInventory("Steve");
        run("Steve /item aura_block light 1", "Steve slot 0", "Steve place 100 64 100");
        run("Steve /item aura_block stranger 1", "Steve slot 0", "Steve place 0 64 0");
        assertSaw("Успешно установлен блок странников!");

        // Only the stranger block is still standing at the restart; the light one's entry is skipped.
        run("setblock 100 64 100 air");
        restart();
        Player steve = join("Steve");
        run("/faction set Steve stranger", "tick 140");
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY), "the stranger aura works again");
        assertFalse(steve.hasPotionEffect(PotionEffectType.WEAKNESS), "no light aura took its place");
    }
}
