/*
 * Creates two paper "page" items, shows their story text when a player right-clicks one, and adds
 * them to mob drops. Each page gets a gray display name, two lore lines and a byte 1 stored under
 * the plugin key "vampire". The interact handler recognises a page only by its colour-stripped
 * display name, not by that stored byte. The death handler adds page 1 to piglin brutes and page 2
 * to witches, only when a player made the kill.
 */
package org.example.Items.Material.pages;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class vampirePages implements Listener {
    /**
     * Builds page 1 as a fresh item on every call. Main.getInstance() must already return the
     * plugin, because the NamespacedKey is built from it.
     */
    public static ItemStack VampirePage1() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.GRAY + "Похищение душ - страница 1.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вырвана из книги.",
                ChatColor.GOLD + "Одна из двух страниц, необходимых для создания зачарования."
        ));

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "vampire");
        // Both pages store the same key and value, so this tag marks an item as a page but cannot
        // tell page 1 from page 2.
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack VampirePage2() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.GRAY + "Похищение душ - страница 2.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вырвана из книги.",
                ChatColor.GOLD + "Одна из двух страниц, необходимых для создания зачарования."
        ));

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "vampire");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    @EventHandler
    public void onPageClick(PlayerInteractEvent event) {
        // Only right clicks, in the air or on a block, go on; left clicks and physical triggers
        // return here.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (event.getItem() == null || !event.getItem().hasItemMeta()) {
            return;
        }

        ItemMeta meta = event.getItem().getItemMeta();
        if (!meta.hasDisplayName()) {
            return;
        }

        // Colour codes are stripped so the plain case labels below match the names built above,
        // which begin with a GRAY code.
        String itemName = ChatColor.stripColor(meta.getDisplayName());

        Player player = event.getPlayer();
        // Any other name matches no case and nothing happens. The event is never cancelled, so the
        // paper's normal right-click behaviour still runs.
        switch (itemName) {
            case "Похищение душ - страница 1.":
                player.sendMessage(ChatColor.GOLD + "[Страница 1] " + ChatColor.GRAY + "Кровь избранных влияла на других, стоило только отпить её, как неведомые ранее людям силы, наконец стали доступны.Тепло теперь таилось не только у тех, кого избрало Божество.");
                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
                break;
            case "Похищение душ - страница 2.":
                player.sendMessage(ChatColor.GOLD + "[Страница 2] " + ChatColor.GRAY + "...Оно исцеляло. В моменты войны, люди пили крови чужих, чтобы залечивать раны. Сейчас это просто легенда. Избранных больше нет, как и целящей крови.");
                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
                break;
        }
    }

    @EventHandler
    public void getPages(EntityDeathEvent event) {
        // getKiller() gives no player for deaths not caused by one, and instanceof is false for
        // null, so those deaths add no page.
        if (!(event.getEntity().getKiller() instanceof Player)) return;

        EntityType type = event.getEntityType();
        switch (type) {
            case PIGLIN_BRUTE:
                // Math.random() returns a value in [0, 1), so this is a 10% chance: a roll of 0.07
                // drops page 1, while 0.10 does not.
                if (Math.random() < 0.10) {
                    ItemStack page1 = VampirePage1();
                    event.getDrops().add(page1);
                }
                break;
            case WITCH:
                // A 20% chance: a roll of 0.19 drops page 2, while 0.2 does not.
                if (Math.random() < 0.2) {
                    ItemStack page2 = VampirePage2();
                    event.getDrops().add(page2);
                }
                break;
        }
    }

}
