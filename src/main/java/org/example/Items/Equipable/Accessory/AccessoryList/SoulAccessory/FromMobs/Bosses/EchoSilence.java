/*
 * Defines a belt accessory that hides its wearer from sculk sensors. The constructor binds the
 * instance to the AccessoryManager from Main and registers it as a listener. onBlockReceive then
 * sees each game event a block is about to receive and cancels it when the block is a sculk sensor
 * and the source is an active wearer. getItem creates the id-tagged echo-shard stack, isItem
 * recognises it by that id, and registerRecipe offers it as a crafting result.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Bosses;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.SculkSensor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockReceiveGameEvent;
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

public class EchoSilence implements Listener, Accessory {

    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * This id is the link between the item tag, the slot contents checked by isActive and the
     * recipe key. All of them must carry the same text.
     */
    private static final String ID = "echo_silence";

    public EchoSilence(JavaPlugin plugin, BeltItem beltItem){
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        // Registration happens in the constructor, so every instance created, including the one
        // inside registerRecipe, receives block events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() { return ID; }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_BLUE + "Эхо тишины.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Ваши шаги невесомы. Сенсоры вас не слышат.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // Setting the id as a custom model data string lets a resource pack give the item its own
        // model.
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // isItem relies on the string tag written next. The byte flag is not read anywhere in this
        // class.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Asks the manager how many slots the UUID has, fetches that many entries and returns true on
     * the first match. Null entries never match.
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
    public void onBlockReceive(BlockReceiveGameEvent event){
        // getState() takes a snapshot of the block, and the type test on it limits the effect to
        // sculk sensors. Other blocks still receive the event.
        if(!(event.getBlock().getState() instanceof SculkSensor)){
            return;
        }

        // Events with no source entity, or from a non-player, fail this pattern match and go
        // through unchanged.
        if(event.getEntity() instanceof Player player) {
            if (isActive(player)) {
                // Once cancelled, the sensor never receives this vibration from the wearer.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Returns true only when the stored "accessory_id" equals this class's id. A null stack, a
     * stack without meta or a missing tag returns false.
     */
    public static boolean isItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if(meta == null) return false;

        String accessoryId = meta.getPersistentDataContainer().get(new NamespacedKey(Main.getInstance(), "accessory_id"), PersistentDataType.STRING);
        return ID.equals(accessoryId);
    }

    public static void registerRecipe(JavaPlugin plugin){
        // The result stack comes from a temporary instance whose constructor also registers a
        // listener.
        ItemStack result = new EchoSilence(plugin, new BeltItem(Main.getInstance())).getItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, ID);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // The grid is a plus shape: R at the top and bottom centre, S at both middle ends, F in
        // the centre.
        recipe.shape(" R ", "SFS", " R ");
        // ExactChoice compares against the built reward stack, so only items matching it are
        // accepted.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', Material.FEATHER);
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));

        Bukkit.addRecipe(recipe);
    }
}
