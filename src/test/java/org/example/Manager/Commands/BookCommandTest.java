/*
 * Checks the op-only /book command. A valid enchant name and level give an enchanted book whose
 * level sits in its persistent data under the enchant's key. Bad input gets an error and no book.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class BookCommandTest extends PluginTest {

    @Test
    void bookGivesTheEnchantBookAtTheLevelAsked() {
        Player steve = join("Steve");
        steve.setOp(true);
        run("Steve /book vampire 2");
        ItemStack book = find(steve, "Книга чар: Вампиризм");
        assertEquals(Material.ENCHANTED_BOOK, book.getType());
        assertEquals(2, book.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "vampire"), PersistentDataType.INTEGER));
        assertSaw("[Steve] §aВы получили книгу чар: §4Книга чар: Вампиризм");
    }

    @Test
    void unknownEnchantAndBadLevelGetTheirErrors() {
        Player steve = join("Steve");
        steve.setOp(true);
        // Level 4 lies outside 1 to 3 and x is not a number; both get the same range message.
        run("Steve /book nothing", "Steve /book vampire 4", "Steve /book vampire x");
        assertSaw("[Steve] §cНеизвестные чары: nothing");
        assertSaw("[Steve] §cНеверный уровень: 4 (от 1 до 3)");
        assertSaw("[Steve] §cНеверный уровень: x (от 1 до 3)");
        assertNull(find(steve, "Книга чар"));
    }
}
