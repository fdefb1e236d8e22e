/*
 * Defines three paper pages of a lore text, drops them from Nether mobs killed by players, and
 * prints a page's text in chat when a player right-clicks while holding it. The three factories
 * differ only in the page number in the display name, and all of them carry the same "fever" BYTE
 * tag, so the tag cannot tell the pages apart. The click handler instead identifies a page by its
 * colour-stripped display name, so the factory names and the switch labels must stay identical
 * character for character. Neither handler runs unless an instance is registered as a listener.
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

public class sunFever implements Listener {

    /**
     * Page 1; its name differs from pages 2 and 3 only in the digit before the final dot.
     */
    public static ItemStack FeverPage1() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Солнечная лихорадка - страница 1.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вырвана из книги.",
                ChatColor.GOLD + "Одна из трёх страниц, необходимых для создания зачарования."
        ));
        item.setItemMeta(meta);

        // meta is changed after the first setItemMeta, so the tag reaches the stack only through
        // the second call below.
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // All three pages share the key "fever", so a check on this tag matches any page, not a
        // specific one.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "fever");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Page 2, identical to page 1 apart from the number in the name.
     */
    public static ItemStack FeverPage2() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Солнечная лихорадка - страница 2.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вырвана из книги.",
                ChatColor.GOLD + "Одна из трёх страниц, необходимых для создания зачарования."
        ));
        item.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "fever");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Page 3, identical to the others apart from the number in the name.
     */
    public static ItemStack FeverPage3() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Солнечная лихорадка - страница 3.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вырвана из книги.",
                ChatColor.GOLD + "Одна из трёх страниц, необходимых для создания зачарования."
        ));
        item.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "fever");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }
    /**
     * Shows a page's text when the held item's name matches one of the three pages. Matching uses
     * only the display name, so any item renamed to the exact text triggers it as well.
     */
    @EventHandler
    public void onPageClick(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical actions such as stepping on a pressure
        // plate are ignored.
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
            // getItem is null when the hand is empty, hence the null check before reading meta.
            ItemStack item = event.getItem();
            if (item != null && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    // Stripping colour codes removes the grey prefix the factories add, so a
                    // page's name becomes exactly one of the case labels below.
                    String displayName = ChatColor.stripColor(meta.getDisplayName());
                    Player player = event.getPlayer();

                    switch (displayName) {
                        case "Солнечная лихорадка - страница 1." -> {
                            player.sendMessage(ChatColor.GOLD + "[Страница 1] " + ChatColor.GRAY +
                                    "Солнце велело людям жить в мире и повсеместной любви. " +
                                    "Но оно совершило ошибку и, словно учитель, выделяло любимчиков.");
                        }
                        case "Солнечная лихорадка - страница 2." -> {
                            player.sendMessage(ChatColor.GOLD + "[Страница 2] " + ChatColor.GRAY +
                                    "Избранные сеяли не только наказы солнца вокруг себя," +
                                    " но и ненависть в сердцах тех, кто оказался недостойным.");
                        }
                        case "Солнечная лихорадка - страница 3." -> {
                            player.sendMessage(ChatColor.GOLD + "[Страница 3] " + ChatColor.GRAY +
                                    "Так, недостойные начали убивать других," +
                                    " чтобы заполучить священное благословление.");
                        }

                        // Any other name returns here, so the page-turn sound below never plays
                        // for unrelated items.
                        default -> {
                            return;
                        }
                    }
                    // Reached only after one of the three page cases; plays at the player's
                    // location with volume 1 and pitch 1.
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Adds a page to the drops of a ghast, magma cube or blaze killed by a player, each with its
     * own chance.
     */
    @EventHandler
    public void getPages(EntityDeathEvent event){
        // getKiller is null for deaths not caused by a player, and instanceof fails on null, so
        // those deaths never drop a page.
        if (!(event.getEntity().getKiller() instanceof Player)) return;
        EntityType mob = event.getEntityType();

            switch (mob) {
                case GHAST -> {
                    // Math.random returns a value in [0, 1), so a value below 0.9 means about 90%
                    // of player-killed ghasts drop page 1.
                    if (Math.random() < 0.9) {
                        ItemStack page1 = FeverPage1();
                        // Added to the event's drop list, so the page falls with the mob's normal
                        // loot.
                        event.getDrops().add(page1);
                    }
                }
                case MAGMA_CUBE -> {
                    // A value below 0.05 gives page 2 in about 1 of 20 magma cube kills, making it
                    // the rarest page.
                    if (Math.random() < 0.05) {
                        ItemStack page2 = FeverPage2();
                        event.getDrops().add(page2);
                    }
                }
                case BLAZE -> {
                    // A value below 0.10 gives page 3 in about 1 of 10 blaze kills.
                    if (Math.random() < 0.10) {
                        ItemStack page3 = FeverPage3();
                        event.getDrops().add(page3);
                    }
                }
                // Every other entity type adds nothing to the drops.
                default -> {return;}
            }
        }

    }
