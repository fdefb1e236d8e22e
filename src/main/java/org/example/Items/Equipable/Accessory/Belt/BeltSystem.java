/*
 * The accessory belt works as a chest-style GUI that is opened by using a belt item and saved
 * through AccessoryManager when it closes. openBeltGui rounds the player's slot count up to whole
 * rows and fills cells from the stored ID array. The items shown come from accessories registered
 * with registerAccessory. The click and drag handlers cancel attempts to put non-accessory items
 * into the top inventory. onInventoryClose rebuilds the ID array from the first slots cells and
 * stores one accessory per cell. It hands any other items back to the player and then writes the
 * array back.
 */
package org.example.Items.Equipable.Accessory.Belt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Main;

public class BeltSystem implements Listener {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;

    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;
    /**
     * Every handler recognizes the belt view by comparing this title, because the inventory has no
     * holder. Any view with an identical title is treated as a belt.
     */
    private final String GUI_TITLE = ChatColor.GOLD + "Ремень аксессуаров";
    private final AccessoryManager accessoryManager;
    /**
     * Accessories must be registered here before openBeltGui can turn their IDs back into items,
     * and registering a duplicate ID replaces the earlier accessory.
     */
    private final Map<String, Accessory> registeredAccessories = new HashMap<>();

    public BeltSystem(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void registerAccessory(Accessory accessory) {
        registeredAccessories.put(accessory.getId(), accessory);
    }

    private String getAccessoryIdFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.get(accessoryIdKey, PersistentDataType.STRING);
    }

    private Accessory getAccessoryById(String id) {
        return registeredAccessories.get(id);
    }

    /**
     * Returns null for an ID with no registered accessory, which openBeltGui logs as unknown.
     */
    private ItemStack createAccessoryItem(String accessoryId) {
        Accessory accessory = getAccessoryById(accessoryId);
        if (accessory != null) {
            return accessory.getItem();
        }
        return null;
    }

    public int getSlots(UUID uuid) {
        return accessoryManager.getSlots(uuid);
    }

    public void increaseSlots(UUID uuid, int amount) {
        accessoryManager.increaseSlots(uuid, amount);
    }

    public void openBeltGui(Player player) {
        UUID uuid = player.getUniqueId();

        int slots = getSlots(uuid);
        // Round up to whole rows of 9
        int guiSize = ((slots - 1) / 9 + 1) * 9;

        Inventory inv = Bukkit.createInventory(null, guiSize, GUI_TITLE);

        String[] accessoryIds = accessoryManager.getAccessoriesArray(uuid, slots);

        // Cells from slots up to guiSize stay empty but usable, and on close their contents are
        // returned instead of being saved.
        for (int i = 0; i < accessoryIds.length && i < guiSize; i++) {
            if (accessoryIds[i] != null) {
                ItemStack item = createAccessoryItem(accessoryIds[i]);
                if (item != null) {
                    inv.setItem(i, item);
                } else {
                    Bukkit.getLogger().warning("Unknown accessory ID: " + accessoryIds[i]);
                }
            }
        }
        player.openInventory(inv);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!event.hasItem()) return;
        if (!beltItem.isBelt(event.getItem())) return;

        // Cancelling stops the default use of the horse armor item, so the only effect is opening
        // the GUI.
        event.setCancelled(true);
        openBeltGui(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        if (event.getClickedInventory() == null) return;
        // Plain clicks in the player's own inventory pass, while shift-clicks there are checked
        // because they can move items into the belt.
        if (event.getClickedInventory().getType() == InventoryType.PLAYER && !event.isShiftClick()) return;

        // A non-accessory on the cursor blocks any click in the belt, or any shift-click, that
        // passes the checks above.
        if (event.getCursor() != null && !event.getCursor().getType().isAir()) {
            if (!isAccessory(event.getCursor())) {
                event.setCancelled(true);
                event.getWhoClicked().sendMessage(ChatColor.RED + "В ремень можно положить только аксессуары!");
                return;
            }
        }

        // This covers a hotbar number-key swap into a belt slot.
        if (event.getClick() == ClickType.NUMBER_KEY) {
            ItemStack hotbarItem = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
            if (hotbarItem != null && !hotbarItem.getType().isAir() && !isAccessory(hotbarItem)) {
                event.setCancelled(true);
                event.getWhoClicked().sendMessage(ChatColor.RED + "В ремень можно положить только аксессуары!");
                return;
            }
        }

        // This also blocks shift-moving a non-accessory out of the player inventory, because
        // shift-clicks there were not filtered out earlier.
        if (event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT) {
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                if (!isAccessory(event.getCurrentItem())) {
                    event.setCancelled(true);
                    event.getWhoClicked().sendMessage(ChatColor.RED + "В ремень можно положить только аксессуары!");
                }
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        // A drag carrying an accessory always passes. Otherwise, touching any belt cell cancels
        // the drag.
        if (isAccessory(event.getOldCursor())) return;
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            // Raw slots number the top inventory first, so values below its size are belt cells.
            if (rawSlot < topSize) {
                event.setCancelled(true);
                event.getWhoClicked().sendMessage(ChatColor.RED + "В ремень можно положить только аксессуары!");
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        Player player = (Player) event.getPlayer();
        UUID uuid = player.getUniqueId();

        int slots = getSlots(uuid);
        // The array is indexed by cell, so an accessory keeps its slot position, and empty cells
        // stay null.
        String[] accessoryIds = new String[slots];
        int accessoryCount = 0;

        Inventory top = event.getView().getTopInventory();

        for (int i = 0; i < slots; i++) {
            ItemStack item = top.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            if (isAccessory(item)) {
                String accessoryId = getAccessoryIdFromItem(item);
                if (accessoryId != null) {
                    accessoryIds[i] = accessoryId;
                    accessoryCount++;
                    // Only one ID is saved per cell. A stack of 3, for example, is stored as one
                    // accessory, and a clone of amount 2 goes back to the player.
                    if (item.getAmount() > 1) {
                        ItemStack extra = item.clone();
                        extra.setAmount(item.getAmount() - 1);
                        returnToPlayer(player, extra);
                    }
                }
            } else {
                // Whatever got past the click checks (the off-hand swap key, say) goes back too.
                returnToPlayer(player, item);
            }
        }

        // These cells exist only because of rounding up to rows, so anything placed in them is
        // returned rather than saved.
        for (int i = slots; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null && !item.getType().isAir()) {
                returnToPlayer(player, item);
            }
        }

        // If there are any equipped accessories, grant the advancement
        if (accessoryCount > 0) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_acs");
        }

        // The saved array replaces the previous one. The GUI inventory is then discarded, so items
        // placed in it survive only as their saved IDs.
        accessoryManager.setAccessoriesArray(uuid, accessoryIds, slots);
    }

    private void returnToPlayer(Player player, ItemStack item) {
        // addItem returns the leftovers that did not fit, and those are dropped at the player's
        // location.
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    private boolean isAccessory(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        if (!item.hasItemMeta()) return false;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        Byte isAccessory = pdc.get(accessoryKey, PersistentDataType.BYTE);
        // Only a byte of exactly 1 under the plugin's is_accessory key counts as an accessory.
        return isAccessory != null && isAccessory == (byte) 1;
    }

    public int getEquippedAccessoriesCount(Player player) {
        return accessoryManager.getEquippedAccessoriesCount(player.getUniqueId());
    }
    /**
     * accessoryId must be non-null because equals is called on it, while null entries in the array
     * are tolerated.
     */
    public boolean hasAccessory(Player player, String accessoryId) {
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), getSlots(player.getUniqueId()));
        for (String id : accessories) {
            if (accessoryId.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
