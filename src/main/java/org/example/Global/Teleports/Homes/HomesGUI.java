/*
 * Builds a chest menu of a player's saved homes and handles clicks in it. A left click selects a
 * home, and a right click deletes it after a second confirming right click, but only while the
 * player carries a destroy crystal. The menu is recognised only by its title string. Each item's
 * colour-stripped display name is the key back into HomeStorage. Deleting uses up one crystal, and
 * when the last crystal goes a binding crystal is given in its place.
 */
package org.example.Global.Teleports.Homes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomesGUI implements Listener {

    // Для подтверждения удаления: player UUID -> имя дома, который ждёт удаления
    private final Map<UUID, String> pendingDeleteConfirm = new HashMap<>();

    /**
     * Both listeners compare view titles against this exact string, so any inventory opened with
     * the same title is treated as this menu.
     */
    private final String guiTitle = ChatColor.GOLD + "Ваши дома";

    /**
     * Crystals are later matched with isSimilar, so the name, lore, enchantment and flag set here
     * define what counts as a destroy crystal; changing any of them stops existing crystals from
     * matching.
     */
    public static ItemStack createDestroyCrystal() {
        ItemStack item = new ItemStack(Material.INK_SAC);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Кристалл разрушения.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Разрушает вашу связь с домом.",
                ChatColor.GOLD + "Используется для удаления точки дома."
        ));
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    public void openHomesGUI(Player player) {
        UUID uuid = player.getUniqueId();
        var homes = HomeStorage.getHomes(uuid);

        // Rounds the home count up to whole rows of nine: 10 homes give (9/9+1)*9 = 18 slots, 9
        // homes give 9, and 0 homes give ((-1)/9+1)*9 = 9 because Java integer division truncates
        // toward zero.
        int size = ((homes.size() - 1) / 9 + 1) * 9;
        Inventory inv = Bukkit.createInventory(null, size, guiTitle);

        // Slots fill in whatever iteration order the map returned by HomeStorage has.
        for (HomeStorage.Home home : homes.values()) {
            ItemStack homeItem = createHomeItem(home);
            inv.addItem(homeItem);
        }

        player.openInventory(inv);
    }

    private ItemStack createHomeItem(HomeStorage.Home home) {
        ItemStack item = new ItemStack(Material.WHITE_BED);
        ItemMeta meta = item.getItemMeta();
        // The click handler strips colour codes from this name to look the home up again, so a
        // home name must come through ChatColor.stripColor unchanged.
        meta.setDisplayName(ChatColor.AQUA + home.getName());

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + String.format("Координаты: %.1f, %.1f, %.1f", home.getX(), home.getY(), home.getZ()));
        lore.add("");
        lore.add(ChatColor.YELLOW + "ЛКМ: выбрать дом");
        lore.add(ChatColor.RED + "ПКМ: удалить дом (требуется кристалл разрушения)");

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled separately because a drag does not raise a click event.
        if (event.getView().getTitle().equals(guiTitle)) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(guiTitle)) return;
        // Cancelling before the other checks keeps items in both the menu and the player's own
        // inventory from moving while this view is open.
        event.setCancelled(true);
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta() || !clicked.getItemMeta().hasDisplayName()) return;

        String homeName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
        UUID uuid = player.getUniqueId();

        var homes = HomeStorage.getHomes(uuid);
        // Covers a home that was removed after this menu was built, for example by a confirmed
        // delete in another open view.
        if (!homes.containsKey(homeName)) {
            player.sendMessage(ChatColor.RED + "Дом не найден.");
            player.closeInventory();
            return;
        }

        boolean isLeftClick = event.isLeftClick();
        boolean isRightClick = event.isRightClick();

        if (isLeftClick) {
            HomeStorage.setSelectedHome(uuid, homeName);
            player.sendMessage(ChatColor.GREEN + "Выбран дом: " + homeName);
            player.closeInventory();
            // Показываем в action bar название выбранного дома
            player.sendActionBar(ChatColor.GOLD + "Дом: " + ChatColor.AQUA + homeName);
        } else if (isRightClick) {
            // Проверяем наличие кристалла разрушения в инвентаре игрока
            ItemStack destroyCrystalTemplate = createDestroyCrystal();
            // containsAtLeast compares by similarity, so a stack of any size of the exact crystal
            // passes, while a plain ink sac does not.
            if (!player.getInventory().containsAtLeast(destroyCrystalTemplate, 1)) {
                player.sendMessage(ChatColor.RED + "Для удаления дома нужен Кристалл разрушения.");
                return;
            }

            // Проверяем подтверждение второго клика
            if (pendingDeleteConfirm.containsKey(uuid) && pendingDeleteConfirm.get(uuid).equals(homeName)) {
                // Второй клик - подтверждение удаления
                HomeStorage.removeHome(uuid, homeName);
                pendingDeleteConfirm.remove(uuid);
                player.sendMessage(ChatColor.RED + "Дом '" + homeName + "' удалён.");

                // Удаляем кристалл из инвентаря игрока (один предмет)
                for (ItemStack item : player.getInventory().getContents()) {
                    // Only the first matching stack is changed, and break ends the loop: a stack
                    // of 3 drops to 2, while a lone crystal is removed and replaced by a binding
                    // crystal.
                    if (item != null && item.isSimilar(destroyCrystalTemplate)) {
                        if (item.getAmount() > 1) {
                            item.setAmount(item.getAmount() - 1);
                        } else {
                            player.getInventory().removeItem(item);
                            // Выдаём Binding Crystal взамен
                            for (ItemStack leftover : player.getInventory().addItem(BindingCrystal.createBindCrystal()).values()) {
                                // addItem returns the items that did not fit, and each one is
                                // dropped at the player's feet so the binding crystal is not lost
                                // to a full inventory.
                                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                            }
                        }
                        break;
                    }
                }

                player.closeInventory();
            } else {
                // Первый клик - запрос подтверждения
                pendingDeleteConfirm.put(uuid, homeName);
                // The first right click only records the home; nothing is removed until the same
                // home is right-clicked again while a crystal is still carried.
                player.sendMessage(ChatColor.RED + "Повторите правый клик на доме '" + homeName + "', чтобы подтвердить удаление.");
            }
        }
    }
}
