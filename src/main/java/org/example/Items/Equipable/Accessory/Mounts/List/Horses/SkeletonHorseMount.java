/*
 * Provides the skeleton horse belt accessory and the recipe that crafts it. getItem builds a
 * skeleton horse spawn egg tagged with this mount's id, and isHorseMountActive looks for that id
 * in the player's AccessoryManager slots. SummonHorseSkeletonMount spawns a saddled skeleton
 * horse, seats the player on it, and removes it through a one-off listener when the rider is
 * damaged or dismounts. registerRecipe needs the white horse keychain from HorseMount plus ash,
 * hot blood and bones. Each instance registers itself on construction, which adds a preventUse
 * handler for skeleton horse spawn eggs.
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
import org.bukkit.entity.SkeletonHorse;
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

public class SkeletonHorseMount implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;

    private final NamespacedKey accessoryKey;

    private final NamespacedKey accessoryIdKey;
    /**
     * This id differs from mount_horse and mount_horse_zombie, so the three mounts can be told
     * apart within one player's slot array.
     */
    private static final String ACCESSORY_ID = "mount_horse_skeleton";

    public SkeletonHorseMount(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        // Like the white horse, this depends on Main.getInstance() being set before construction.
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // The flag key takes its namespace from the plugin argument and the id key from Main; the
        // two match only when they are the same plugin.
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
        // Брелок-аксессуар на основе яйца призыва костяной лошади
        ItemStack mountItem = new ItemStack(Material.SKELETON_HORSE_SPAWN_EGG);
        // Tags the stack the same way HorseMount.getItem does, but with the skeleton egg, its own
        // name and lore, and this mount's id.
        ItemMeta meta = mountItem.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Костяная лошадь.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Брелок с костяной лошадью.",
                ChatColor.GOLD + "Маунт. Помещается в ремень аксессуаров."
        ));
        // The custom model data strings become a one-element list holding mount_horse_skeleton.
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ACCESSORY_ID));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ACCESSORY_ID);
        // The meta is a copy and has to be set back, or the tags never reach the stack.
        mountItem.setItemMeta(meta);
        return mountItem;
    }

    /**
     * Turns a white horse keychain into this one. Each call builds two temporary accessory
     * instances; each constructor registers a listener, which is unregistered once the items are built.
     */
    public static void registerRecipe(JavaPlugin plugin){

        // Both throwaway instances are built with Main as their plugin, while the recipe key below
        // takes its namespace from the plugin argument.
        SkeletonHorseMount skeletonMount = new SkeletonHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        // The crafted result is this tagged stack, so crafted keychains carry the same id and
        // flags as ones from getItem.
        ItemStack flameOfSacrifice = skeletonMount.getItem();
        HorseMount horseMount = new HorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        NamespacedKey recipeKey = new NamespacedKey(plugin, "skeleton_horse_mount");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, flameOfSacrifice);
        // The grid reads ash in all of the top row, then hot blood, keychain, hot blood, then
        // bone, hot blood, bone; one craft uses 3 ash, 3 hot blood, 2 bones and 1 white horse
        // keychain.
        recipe.shape("AAA", "BHB", "SBS");
        // ExactChoice accepts only stacks that match the given one in type and meta, so the ash
        // and hot blood must be the custom items these factories build.
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));           //Пепел
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));             //Горячая кровь
        // The horse ingredient must match HorseMount.getItem's name, lore and tags exactly; a
        // plain horse spawn egg does not fit.
        recipe.setIngredient('H', new RecipeChoice.ExactChoice(horseMount.getItem()));                //Конь
        // Unregistering by instance removes only these two objects' handlers; any other registered
        // mount instances keep theirs.
        HandlerList.unregisterAll(skeletonMount);
        HandlerList.unregisterAll(horseMount);
        // Bone is a plain material choice, so a bone with any meta fits.
        recipe.setIngredient('S', Material.BONE);      //Кость
        // The recipe is added under the plugin argument's namespace with the key
        // skeleton_horse_mount.
        Bukkit.addRecipe(recipe);
    }

    @EventHandler
    private void preventUse(PlayerInteractEvent event){
        // Returns early for an empty hand or an item with no meta.
        ItemStack item = event.getItem();
        if(item == null || !item.hasItemMeta()){
            return;
        }
        // Cancels any interaction with a skeleton horse spawn egg that has meta, whether or not it
        // carries this accessory's tags.
        if(item.getType() == Material.SKELETON_HORSE_SPAWN_EGG && item.hasItemMeta()) {
            event.setCancelled(true);
        }
    }

    public boolean isHorseMountActive(Player player) {
        // The scan is the same as in HorseMount, but it matches mount_horse_skeleton, so despite
        // the shared method name it reports only this mount.
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ACCESSORY_ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    public static void SummonHorseSkeletonMount(Player player){
        Location location = player.getLocation();
        // The cast holds because SKELETON_HORSE was requested; the mount appears at the player's
        // feet.
        SkeletonHorse horse = (SkeletonHorse) player.getWorld().spawnEntity(location, EntityType.SKELETON_HORSE);
        horse.setTamed(true);
        horse.setOwner(player);
        horse.setAdult();
        horse.setInvulnerable(true);
        // Jump 0.40 and speed 0.32 make it faster but lower-jumping than the white horse at 0.60
        // and 0.25; no colour or style is set.
        horse.setJumpStrength(0.40D);
        horse.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(0.32D); // Базовое значение
        horse.getAttribute(Attribute.MAX_HEALTH).setBaseValue(2.0D); // Минимальное здоровье
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        horse.setCustomName(ChatColor.GOLD + "Конь игрока: " + player.getName());
        horse.setCustomNameVisible(true);
        ItemStack saddle = horse.getInventory().getSaddle();
        // The saddle read back from the inventory is null-checked before the temp_horse flag of 1
        // is written to it.
        if(saddle!=null) {
            ItemMeta meta = saddle.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(Main.getInstance(), "temp_horse"), PersistentDataType.BYTE, (byte) 1);
            saddle.setItemMeta(meta);
        }
        horse.addPassenger(player);
        // The listener is anonymous and captures this player and skeleton horse, so several
        // summons each hold their own handlers.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDamage(EntityDamageEvent event){
                // The horse is removed on the first damage to the rider while it is out.
                if(event.getEntity().equals(player)){
                    horse.remove();
                    player.sendMessage("§7Ваш конь убегает...");
                    // Unregistering this listener object drops both of its handlers, so later
                    // events no longer refer to the removed horse.
                    HandlerList.unregisterAll(this);
                }
            }
            @EventHandler
            public void onDismount(EntityDismountEvent event){
                // Fires only when this player leaves this skeleton horse; dismounting anything
                // else keeps the mount out.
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
