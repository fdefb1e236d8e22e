/*
 * Defines a belt accessory that raises the wearer's sneaking speed while its id sits in one of
 * their accessory slots. The constructor takes the shared AccessoryManager from Main and registers
 * the instance as a listener. After that, every player move runs onMove, which calls isActive and
 * then sets or restores the SNEAKING_SPEED base value. getItem builds the tagged echo-shard stack
 * that isItem recognises, and registerRecipe makes that stack the result of a shaped recipe.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Bosses;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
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
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class EasyStep implements Listener, Accessory {

    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * One id is used for the custom model data, the persistent "accessory_id" tag, the slot lookup
     * in isActive and the recipe key. Stacks tagged with an earlier value would stop matching
     * isItem and isActive if it changed.
     */
    private static final String ID = "easy_step";

    public EasyStep(JavaPlugin plugin, BeltItem beltItem){
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        // Namespaced to Main.getInstance(), which is the namespace isItem uses when it rebuilds
        // this key, so stacks written here are found there.
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() { return ID; }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_BLUE + "Лёгкий шаг.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вы движетесь быстрее... В некоторых состояниях",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // Putting the id into the custom model data strings lets a resource pack pick a model for
        // this item.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // The byte flag marks the stack as an accessory in general, and the string below names
        // which one. isItem looks only at the string.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Looks the player's slots up by UUID and scans them linearly. A null entry just fails
     * ID.equals. This runs on every move event, so each move costs one manager lookup.
     */
    public boolean isActive(Player player) {
        // Проверяем, находится ли аксессуар на игроке
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);

        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true; // Аксессуар найден в слотах, он активен
            }
        }
        return false; // Аксессуар не найден
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event){
        Player player = event.getPlayer();
        // Example: while the accessory is worn, each move sets the base to 1.2. After it is
        // removed, the default returns only on the player's next move, not at the moment it is
        // unequipped.
        if(isActive(player)){
            // The base value is overwritten on each move: 1.2 with the accessory, the attribute's
            // default without. Any base value set elsewhere is replaced.
            player.getAttribute(Attribute.SNEAKING_SPEED).setBaseValue(1.2);
        } else{
            player.getAttribute(Attribute.SNEAKING_SPEED).setBaseValue(player.getAttribute(Attribute.SNEAKING_SPEED).getDefaultValue());
        }
    }

    public static boolean isItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if(meta == null) return false;

        // A stack without the tag yields null here, and ID.equals(null) returns false.
        String accessoryId = meta.getPersistentDataContainer().get(new NamespacedKey(Main.getInstance(), "accessory_id"), PersistentDataType.STRING);
        return ID.equals(accessoryId);
    }

    /**
     * Creates a separate instance only to get its tagged item as the result. Its constructor also
     * registers that instance as a listener.
     */
    public static void registerRecipe(JavaPlugin plugin){
        ItemStack result = new EasyStep(plugin, new BeltItem(Main.getInstance())).getItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, ID);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // R sits above and below the centre, S to its left and right, F in the middle, and the
        // corners stay empty.
        recipe.shape(" R ", "SFS", " R ");
        // ExactChoice accepts only stacks that match the items these factory methods build, so a
        // plain item of the same material does not fit.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', Material.FEATHER);
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));

        Bukkit.addRecipe(recipe);
    }
}
