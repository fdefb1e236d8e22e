/*
 * Defines the desert boots accessory, a leather boots item tagged with its id. It listens to
 * player movement and grants Speed while the accessory is equipped and the player is within one
 * block of sand or sandstone. Each move event first checks the equipped ids through the accessory
 * manager, then scans the 3x3x3 cube around the player's block, and only then applies the effect.
 * Players in the STRANGER faction at level 7 also receive a stronger Speed effect.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class SandBoots implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    private static final String ID = "sand_boots";

    public SandBoots(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        // Registering in the constructor means any instance created starts receiving move events
        // at once.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
        ItemMeta meta = boots.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "Пустнные ботинки.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Песок больше вам не помеха.", ChatColor.GOLD + "Аксессуар."));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The custom model data string equals ID, which lets a resource pack give the boots their
        // own model.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        boots.setItemMeta(meta);
        return boots;
    }

    /**
     * Returns true as soon as any of the player's slot ids equals ID, and false for an empty array
     * or one with no match.
     */
    private boolean isSandBootsActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {

        Player player = event.getPlayer();
        // Move events also fire on head turns, so these checks repeat often, and returning early
        // keeps players who are not wearing the boots out of the block scan.
        if (!isSandBootsActive(player)) return;

        if (!isNearSandBlock(player)) {
            return;
        }

        // The stronger effect needs both conditions: the STRANGER faction and level 7 as reported
        // by Main.
        if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER) {
            if (Main.getInstance().hasLevel(player, 7)) {
                // 100 ticks is five seconds at 20 ticks per second, and amplifier 1 is Speed II.
                // Because the handler reapplies it on each move, the effect keeps refreshing while
                // the player stays near sand.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
            }
        }

            // Applied to every wearer near sand, after the Speed II call for qualifying STRANGER
            // players, so those players receive both calls in that order.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));

    }

    /**
     * Offsets from -1 to 1 on each axis cover 27 blocks, including the player's own block, and the
     * first SAND or SANDSTONE found returns true. Only those two exact materials match, so red
     * sand and the other sandstone variants do not count.
     */
    private boolean isNearSandBlock(Player player) {
        Block center = player.getLocation().getBlock();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block nearby = center.getRelative(x, y, z);
                    Material type = nearby.getType();
                    if (type == Material.SAND || type == Material.SANDSTONE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
