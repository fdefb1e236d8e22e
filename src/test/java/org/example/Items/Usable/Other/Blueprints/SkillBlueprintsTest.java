/*
 * Checks that a haste blueprint sold by a gnome can be bought only once, teaches the haste skill
 * when used, and is used up. The test spawns wandering traders until one lists the blueprint among
 * its offers. It then pays with plugin coins through the buy command and opens the skill menu to
 * find the new skill's icon.
 */
package org.example.Items.Usable.Other.Blueprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.example.Items.Material.OtherMaterials;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SkillBlueprintsTest extends PluginTest {

    @Test
    void hasteBlueprintBoughtOnceFromTheGnomeTeachesTheHasteSkillAndIsUsedUp() {
        Player steve = join("Steve");
        steve.getInventory().clear();
        // Gnomes come in place of some wandering traders, each selling some of its offers: look for one that sells it.
        int offer = -1;
        Villager gnome = null;
        for (int i = 0; i < 2000 && offer < 0; i++) {
            run("spawn wandering_trader 3 64 3");
            // Takes the last villager found in the world as the candidate; a candidate without the
            // offer is removed at the end of the pass, so a later pass does not pick it again.
            for (Entity e : steve.getWorld().getEntities()) if (e instanceof Villager v) gnome = v;
            if (gnome == null) continue;
            // Matches by ItemStack equality against a newly created blueprint, so the index is the
            // position of that exact item among the trader's offer results.
            offer = gnome.getRecipes().stream().map(MerchantRecipe::getResult).toList().indexOf(SkillBlueprints.createHasteBlueprint());
            if (offer < 0) gnome.remove();
        }
        ItemStack coins = OtherMaterials.createCoin();
        coins.setAmount(48);
        // The first purchase pays from the 48 coins in slot 0; a second stack in slot 1 means the
        // second attempt can fail only because the offer is sold out.
        steve.getInventory().setItem(0, coins.clone());
        run("Steve buy " + gnome.getEntityId() + " " + offer);
        steve.getInventory().setItem(1, coins);
        run("Steve buy " + gnome.getEntityId() + " " + offer);
        assertSaw("[Steve] [trade] sold out");
        run("Steve use");
        assertSaw("Вы изучили новый навык!");
        // The blueprint sat in slot 0 after the purchase, so this slot being empty after use shows
        // it was used up.
        assertNull(steve.getInventory().getItem(0));

        run("Steve /skill");
        // The first cell of the skill menu holds the icon of the newly learned skill.
        ItemStack icon = steve.getOpenInventory().getTopInventory().getItem(0);
        assertNotNull(icon);
        assertEquals("§6Благоловление гномов", icon.getItemMeta().getDisplayName());
    }
}
