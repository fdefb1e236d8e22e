package org.example.Items.Usable.Other.Blueprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SkillBlueprintsTest extends PluginTest {

    @Test
    void hasteBlueprintTeachesTheHasteSkillAndIsUsedUp() {
        Player steve = join("Steve");
        steve.getInventory().clear();
        // The gnome sells it; here it is simply in hand, two of them.
        ItemStack blueprints = SkillBlueprints.createHasteBlueprint();
        blueprints.setAmount(2);
        steve.getInventory().setItem(0, blueprints);
        run("Steve use");
        assertSaw("Вы изучили новый навык!");
        assertEquals(1, steve.getInventory().getItem(0).getAmount());

        run("Steve /skill");
        ItemStack icon = steve.getOpenInventory().getTopInventory().getItem(0);
        assertNotNull(icon);
        assertEquals("§6Благоловление гномов", icon.getItemMeta().getDisplayName());
    }
}
