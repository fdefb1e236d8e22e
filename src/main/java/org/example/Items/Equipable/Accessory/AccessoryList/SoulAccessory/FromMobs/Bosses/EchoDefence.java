/*
 * Defines a belt accessory that halves the damage its wearer takes from Wardens that carry a
 * custom name. The constructor takes the AccessoryManager from Main and registers the instance for
 * events. Each entity-on-entity damage event then reaches onEntityDamage, which checks the victim,
 * then isActive, then the damager, in that order, before changing the damage. getItem produces the
 * id-tagged echo-shard stack that isItem reads back, and registerRecipe uses that stack as a
 * crafting result.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Bosses;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Warden;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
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

public class EchoDefence implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * This value is written into every stack and matched against slot contents and tags. Altering
     * it breaks recognition of stacks that already exist.
     */
    private static final String ID = "echo_defence";

    public EchoDefence(JavaPlugin plugin, BeltItem beltItem){
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        // Uses the same Main namespace that isItem rebuilds, so the tag written by getItem is the
        // one read there.
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() { return ID; }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_BLUE + "Оберег тишины.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Защищает вас от урона Хранителей. Частично.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // The id in the custom model data strings gives a resource pack something to choose a
        // model by.
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // Two tags are written: a general accessory flag under the plugin's key, and the specific
        // id under Main's key.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Returns true as soon as any slot reported for the player's UUID holds this id. Null or other
     * ids are skipped.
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

    /**
     * Handles entity-on-entity damage; only hits on players matter.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event){
        if(!(event.getEntity() instanceof Player player)){
            return;
        }
        Entity damager = event.getDamager();

        // Runs after the victim check, so damage to non-players never triggers a slot lookup.
        if(!isActive(player)){
            return;
        }

        if(damager instanceof Warden){
            // An unnamed Warden falls through untouched and deals its full damage even to a
            // wearer.
            if(damager.getCustomName() != null) {
                double damage = event.getDamage();
                // Example: a 30-point hit becomes 15.
                double newDamage = damage / 2;
                event.setDamage(newDamage);
            }
        }
    }

    /**
     * Reads the id from the tag's persistent data. A missing meta or missing tag gives false.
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
        // A new instance is built just to supply the result item. Its constructor registers it as
        // a listener too.
        ItemStack result = new EchoDefence(plugin, new BeltItem(Main.getInstance())).getItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, ID);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Three rows: R at the top and bottom centre, S at both middle sides, F in the centre.
        recipe.shape(" R ", "SFS", " R ");
        // Only exact copies of the reward item count for R. The same holds for the flight soul at
        // S.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', Material.FEATHER);
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));

        Bukkit.addRecipe(recipe);
    }
}
