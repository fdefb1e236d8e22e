/*
 * Provides the zombie horse belt accessory and its crafting recipe. getItem builds a zombie horse
 * spawn egg tagged with the mount id, and isHorseMountActive checks the player's AccessoryManager
 * slots for that id. SummonHorseZombieMount spawns a saddled zombie horse, puts the player on it,
 * and registers a one-off listener that removes it when the rider takes damage or dismounts.
 * registerRecipe turns the white horse keychain, ash, hot blood and rotten flesh into this item.
 * Constructing an instance registers it, which adds a preventUse handler for zombie horse spawn
 * eggs.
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
import org.bukkit.entity.Player;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.AshMaterial;
import org.example.Items.Material.Blood;
import org.example.Main;

public class ZombieHorseMount implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;

    private final NamespacedKey accessoryIdKey;
    /**
     * Distinct from the white and skeleton horse ids, so isHorseMountActive finds only this mount.
     */
    private static final String ACCESSORY_ID = "mount_horse_zombie";

    public ZombieHorseMount(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        // Main.getInstance() has to be initialised before this constructor runs, because both the
        // manager and the id key come from it.
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // The flag key uses the plugin argument's namespace and the id key uses Main's, so the two
        // share one only when they are the same plugin.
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
        // Брелок-аксессуар на основе яйца призыва зомби-лошади
        ItemStack mountItem = new ItemStack(Material.ZOMBIE_HORSE_SPAWN_EGG);
        // Each call returns a fresh zombie egg that carries the id as its only custom model data
        // string and under both persistent data keys.
        ItemMeta meta = mountItem.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Зомби-лошадь.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Брелок с зомби-лошадью.",
                ChatColor.GOLD + "Маунт. Помещается в ремень аксессуаров."
        ));
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ACCESSORY_ID));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ACCESSORY_ID);
        // Writing the copied meta back is what puts the name, lore and tags on the stack.
        mountItem.setItemMeta(meta);
        return mountItem;
    }

    /**
     * Turns a white horse keychain into this one. It builds two short-lived accessory instances,
     * each of which registers a listener that is unregistered again once the recipe is built.
     */
    public static void registerRecipe(JavaPlugin plugin){

        // The throwaway accessory instances use Main as their plugin, while the recipe key takes
        // its namespace from the plugin argument.
        ZombieHorseMount zombieMount = new ZombieHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        // Used as the recipe result, so crafted items carry the same id and accessory flag as
        // getItem output.
        ItemStack flameOfSacrifice = zombieMount.getItem();
        HorseMount horseMount = new HorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        NamespacedKey recipeKey = new NamespacedKey(plugin, "zombie_horse_mount");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, flameOfSacrifice);
        // The rows are ash ash ash, hot blood keychain hot blood, and rotten flesh hot blood
        // rotten flesh, so one craft uses 3 ash, 3 hot blood, 2 rotten flesh and the keychain.
        recipe.shape("AAA", "BHB", "ZBZ");
        // ExactChoice requires a match in both type and meta, so only the custom items built by
        // these factories are accepted.
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));           //Пепел
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));             //Горячая кровь
        // The keychain must match the white horse item from HorseMount.getItem, tags included.
        recipe.setIngredient('H', new RecipeChoice.ExactChoice(horseMount.getItem()));                //Конь
        // Rotten flesh is a material choice and fits regardless of meta.
        recipe.setIngredient('Z', Material.ROTTEN_FLESH);      //Гнилая плоть
        // Unregistering only needs to come after the getItem calls, since the two instances are
        // not used again; other mount instances keep their handlers.
        HandlerList.unregisterAll(zombieMount);
        HandlerList.unregisterAll(horseMount);
        // Registers the recipe under the plugin argument's namespace with the key
        // zombie_horse_mount.
        Bukkit.addRecipe(recipe);
    }

    @EventHandler
    private void preventUse(PlayerInteractEvent event){
        ItemStack item = event.getItem();
        if(item == null || !item.hasItemMeta()){
            return;
        }
        // Any zombie horse spawn egg with meta is blocked, whether or not it came from getItem; an
        // egg without meta returns earlier.
        if(item.getType() == Material.ZOMBIE_HORSE_SPAWN_EGG && item.hasItemMeta()) {
            event.setCancelled(true);
        }
    }

    public boolean isHorseMountActive(Player player) {
        // Passes the slot count to getAccessoriesArray and scans for mount_horse_zombie, returning
        // false for no match, an empty array or null slots.
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ACCESSORY_ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    public static void SummonHorseZombieMount(Player player){
        Location location = player.getLocation();
        // The cast holds because ZOMBIE_HORSE was requested.
        ZombieHorse horse = (ZombieHorse) player.getWorld().spawnEntity(location, EntityType.ZOMBIE_HORSE);
        horse.setTamed(true);
        horse.setOwner(player);
        horse.setAdult();
        horse.setInvulnerable(true);
        // Same stats as the skeleton mount, with jump 0.40 and speed 0.32; unlike the white horse,
        // no colour or style is set.
        horse.setJumpStrength(0.40D);
        horse.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(0.32D); // Базовое значение
        horse.getAttribute(Attribute.MAX_HEALTH).setBaseValue(2.0D); // Минимальное здоровье
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        horse.setCustomName(ChatColor.GOLD + "Конь игрока: " + player.getName());
        horse.setCustomNameVisible(true);
        ItemStack saddle = horse.getInventory().getSaddle();
        // The saddle is read back and null-checked, then tagged with temp_horse set to 1.
        if(saddle!=null) {
            ItemMeta meta = saddle.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(Main.getInstance(), "temp_horse"), PersistentDataType.BYTE, (byte) 1);
            saddle.setItemMeta(meta);
        }
        horse.addPassenger(player);
        // Each summon registers its own anonymous listener bound to this player and this zombie
        // horse.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDamage(EntityDamageEvent event){
                // Any damage to the player removes the horse; the damage event itself still goes
                // through.
                if(event.getEntity().equals(player)){
                    horse.remove();
                    player.sendMessage("§7Ваш конь убегает...");
                    HandlerList.unregisterAll(this);
                }
            }
            @EventHandler
            public void onDismount(EntityDismountEvent event){
                // Both the rider and the vehicle must match before the horse is removed.
                if(event.getEntity().equals(player) && event.getDismounted().equals(horse)){
                    horse.remove();
                    player.sendMessage("§7Ваш конь исчезает...");
                    // Dropping this listener object removes both of its handlers at once,
                    // whichever of the two fired.
                    HandlerList.unregisterAll(this);
                }
            }
        }, Main.getInstance());
        player.sendMessage("§aВаш верный конь появился!");
    }
}
