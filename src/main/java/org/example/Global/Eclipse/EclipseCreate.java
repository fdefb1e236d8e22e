/*
 * Handles the eclipse debug tools: placing the eclipse marker block and giving out a tagged item
 * for destroying it. The constructor stores the plugin in a static field, and both static methods
 * rely on it. onEclipseCreate writes the marker's coordinates and world into the plugin config,
 * where they persist.
 */
package org.example.Global.Eclipse;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class EclipseCreate {

    /**
     * Only the constructor sets this, so an EclipseCreate must exist before onEclipseCreate uses
     * the config.
     */
    static Plugin plugin;

        public EclipseCreate(JavaPlugin javaPlugin) {
        plugin = javaPlugin;
    }
    /**
     * Replaces the block at the player's position with magma and records its block coordinates and
     * world name under eclipse.* in the config. It then saves right away, so the position survives
     * a restart.
     */
    public static void onEclipseCreate(Player player){
        Location loc = player.getLocation();
        Block block = loc.getBlock();
        block.setType(Material.MAGMA_BLOCK);

        plugin.getConfig().set("eclipse.x", loc.getBlockX());
        plugin.getConfig().set("eclipse.y", loc.getBlockY());
        plugin.getConfig().set("eclipse.z", loc.getBlockZ());
        plugin.getConfig().set("eclipse.world", loc.getWorld().getName());
        plugin.saveConfig();
        player.sendMessage(ChatColor.GOLD + "Затмение создано и сохранено здесь: " +
                loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
    }

    /**
     * Anything that doesn't fit in the inventory is dropped at the player's location.
     */
    public static void EclipseDestroyItem(Player player) {
        ItemStack item = new ItemStack(EclipseDestroyer());
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    private static ItemStack EclipseDestroyer() {
        ItemStack item = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "ОТЛАДКА: уничтожитель затмения");

        // Добавляем персистентный тег {eclipse_destroyer:1b}
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The tag's namespace comes from Main.getInstance() rather than the static field, so any
        // check for this tag must build its key from that same instance.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "eclipse_destroyer");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // Чтобы предмет блестел
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        item.setItemMeta(meta);
        return item;
    }

}
