/*
 * Checks that blueprints teach recipes. A blueprint stores the recipe key name under
 * blueprint_type in its persistent data. Using it must mark that key as discovered for the player,
 * and the same key must be registered with the server. One test takes a blueprint from the glitch
 * boss's drop. The other draws from UnstableBlueprint directly until all eight kinds have
 * appeared.
 */
package org.example.Items.Usable.Other.Blueprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class BlueprintsTest extends PluginTest {

    /**
     * Builds the key the blueprint should teach from its stored blueprint_type, in the plugin's
     * namespace.
     */
    private NamespacedKey taught(ItemStack blueprint) {
        String key = blueprint.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "blueprint_type"), PersistentDataType.STRING);
        return new NamespacedKey(plugin, key);
    }

    @Test
    void theGlitchDropsABlueprintThatTeachesItsRecipe() {
        Player p = member("Steve", "stranger", 0);
        run("Steve /summon boss glitch");
        Enderman glitch = p.getWorld().getEntitiesByClass(Enderman.class).iterator().next();
        // With 1 health left, one attack kills the boss. Steve then stands where it died for
        // twenty ticks to pick up the drop.
        glitch.setHealth(1);
        run("Steve attack " + glitch.getEntityId());
        p.teleport(glitch.getLocation());
        run("tick 20");
        ItemStack blueprint = find(p, "Чертёж: ");
        assertNotNull(blueprint);
        NamespacedKey key = taught(blueprint);
        // first(blueprint) finds the slot holding that stack so it can be selected and used.
        run("Steve slot " + p.getInventory().first(blueprint), "Steve use");
        assertSaw("Рецепт изучен!");
        assertTrue(p.hasDiscoveredRecipe(key));
        assertNotNull(Bukkit.getRecipe(key));
    }

    @Test
    void everyUnstableBlueprintTeachesARegisteredRecipe() {
        Player p = member("Steve", "stranger", 0);
        UnstableBlueprint drops = new UnstableBlueprint(plugin);
        // The drop is one of eight at random: draw until each has come.
        Map<String, ItemStack> kinds = new HashMap<>();
        // Kinds are told apart by display name. Up to 2000 draws make it all but certain that all
        // eight appear.
        for (int i = 0; i < 2000 && kinds.size() < 8; i++) {
            ItemStack b = drops.getRandomBlueprint();
            kinds.putIfAbsent(b.getItemMeta().getDisplayName(), b);
        }
        assertEquals(8, kinds.size());
        for (ItemStack blueprint : kinds.values()) {
            // Each blueprint is placed in slot 0 and used in turn.
            p.getInventory().setItem(0, blueprint);
            run("Steve slot 0", "Steve use");
            NamespacedKey key = taught(blueprint);
            assertTrue(p.hasDiscoveredRecipe(key), key.toString());
            assertNotNull(Bukkit.getRecipe(key), blueprint.getItemMeta().getDisplayName() + " teaches no recipe: " + key);
        }
    }
}
