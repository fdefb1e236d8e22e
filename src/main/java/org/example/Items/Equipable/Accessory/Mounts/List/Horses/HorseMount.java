/*
 * Provides a belt accessory that lets a player ride a short-lived white horse. getItem builds the
 * horse spawn egg that stands for the accessory and tags it with its id. isHorseMountActive asks
 * AccessoryManager whether that id is in any of the player's slots. SummonHorseMount spawns a
 * tamed, saddled horse, seats the player on it and registers a one-off listener that removes the
 * horse when the rider takes damage or leaves it. Building an instance registers it as a listener,
 * so each new instance adds another preventUse handler for horse spawn eggs.
 */
package org.example.Items.Equipable.Accessory.Mounts.List.Horses;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Main;

public class HorseMount implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;

    private final NamespacedKey accessoryIdKey;
    /**
     * Identifier that getItem stores on the item and isHorseMountActive searches for in the
     * player's slots; the skeleton and zombie mounts use their own ids.
     */
    private static final String ACCESSORY_ID = "mount_horse";

    public HorseMount(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        // Main.getInstance() must already return the running plugin here, because the manager and
        // the id key both come from it rather than from the plugin argument.
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // The flag key takes its namespace from the plugin argument and the id key from Main, so
        // the two share a namespace only when plugin is the Main instance.
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");

        // Регистрируем события
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);

    }

    @Override
    public String getId() {
        return ACCESSORY_ID;
    }

    @Override
    public ItemStack getItem() {
        // Брелок-аксессуар на основе яйца призыва лошади
        ItemStack mountItem = new ItemStack(Material.HORSE_SPAWN_EGG);
        // Each call returns a new egg stack that carries the id three times: as the single custom
        // model data string and under both persistent data keys.
        ItemMeta meta = mountItem.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Белая лошадь.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Брелок с лошадью.",
                ChatColor.GOLD + "Маунт. Помещается в ремень аксессуаров."
        ));
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ACCESSORY_ID));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ACCESSORY_ID);
        // getItemMeta hands out a copy, so without writing it back the name, lore and tags would
        // not reach the stack.
        mountItem.setItemMeta(meta);
        return mountItem;
    }

    @EventHandler
    private void preventUse(PlayerInteractEvent event){
        // Runs for every player interaction; the item is null for an empty hand, and that case
        // returns at once.
        ItemStack item = event.getItem();
        if(item == null || !item.hasItemMeta()){
            return;
        }
        // Only the material and the presence of meta are checked, so any horse spawn egg with meta
        // is cancelled, not just ones from getItem, while an egg without meta is left alone.
        if(item.getType() == Material.HORSE_SPAWN_EGG && item.hasItemMeta()) {
            event.setCancelled(true);
        }
    }

    public boolean isHorseMountActive(Player player) {
        // The slot count is read first and passed to getAccessoriesArray. The scan returns true on
        // the first matching id and false when nothing matches or the array is empty, and a null
        // slot compares false because the constant is the receiver.
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ACCESSORY_ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    public static void SummonHorseMount(Player player){
        Location location = player.getLocation();
        // The cast holds because HORSE was requested; the horse appears at the player's current
        // position.
        Horse horse = (Horse) player.getWorld().spawnEntity(location, EntityType.HORSE);
        horse.setColor(Horse.Color.WHITE);
        horse.setStyle(Horse.Style.WHITE);
        horse.setTamed(true);
        horse.setOwner(player);
        horse.setAdult();
        horse.setInvulnerable(true);
        // With jump 0.60 and speed 0.25 this mount jumps higher but runs slower than the skeleton
        // and zombie mounts, which use 0.40 and 0.32.
        horse.setJumpStrength(0.60D);
        horse.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(0.25D); // Базовое значение
        horse.getAttribute(Attribute.MAX_HEALTH).setBaseValue(2.0D); // Минимальное здоровье
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        horse.setCustomName(ChatColor.GOLD + "Конь игрока: " + player.getName());
        horse.setCustomNameVisible(true);
        ItemStack saddle = horse.getInventory().getSaddle();
        // The saddle is read back from the inventory and null-checked before it is tagged with
        // temp_horse set to 1.
        if(saddle!=null) {
            ItemMeta meta = saddle.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(Main.getInstance(), "temp_horse"), PersistentDataType.BYTE, (byte) 1);
            saddle.setItemMeta(meta);
        }
        horse.addPassenger(player);
        // Each summon gets a new anonymous listener that captures this player and this horse, so
        // every summoned horse has its own pair of handlers.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDamage(EntityDamageEvent event){
                // Any damage to the rider, whatever its cause, removes the horse; the event is not
                // cancelled, so the player still takes the damage.
                if(event.getEntity().equals(player)){
                    horse.remove();
                    player.sendMessage("§7Ваш конь убегает...");
                    // Unregisters both handlers, so whichever fires first ends the mount.
                    HandlerList.unregisterAll(this);
                }
            }
            @EventHandler
            public void onDismount(EntityDismountEvent event){
                // Both the rider and the vehicle must match, so leaving some other entity keeps
                // this horse and its handlers in place.
                if(event.getEntity().equals(player) && event.getDismounted().equals(horse)){
                    horse.remove();
                    player.sendMessage("§7Ваш конь исчезает...");
                    HandlerList.unregisterAll(this);
                }
            }
        }, Main.getInstance());
        player.sendMessage("§aВаш верный конь появился!");
    }
}
