/*
 * Grants Speed while the amulet is in a belt slot and the player stands next to stone, cobblestone
 * or deepslate. Each move event runs the belt check, then a 3x3x3 block search around the feet,
 * and then applies the effects. The bonus therefore lasts only while movement keeps refreshing it.
 * Players in the STRANGER faction who also pass the level check for 7 get an extra, stronger Speed
 * call. The static recipe method builds the item and registers its crafting recipe.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory;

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
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class StoneAmulet implements Listener, Accessory {

    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    private static final String ID = "stone_amulet";

    public StoneAmulet(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        // is_accessory takes the namespace of the plugin passed in, while accessory_id always
        // takes Main's.
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");

        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack accessory = new ItemStack(Material.IRON_NUGGET);
        ItemMeta meta = accessory.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_PURPLE + "Каменный амулет.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Этот амулет всегда покрыт пылью, словно вы вышли из шахты.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // Добавляем модель предмета
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The ID is stored both as the model string and as the persistent accessory_id value, and
        // the same string is what isStoneAmuletActive looks for in the player's slots.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем данные аксессуара
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte)1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        accessory.setItemMeta(meta);
        return accessory;
    }

    private boolean isStoneAmuletActive(Player player) {
        // The slot count from the manager decides how many accessory IDs are fetched; a null entry
        // fails ID.equals, so it cannot throw.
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
        if (!isStoneAmuletActive(player)) return;
        // The belt check comes first, so players without the amulet never trigger the 27-block
        // search.
        if (!isNearStoneBlock(player)) return;

        // Qualifying players first receive amplifier 1, Speed II, for 100 ticks. The call below
        // then adds amplifier 0 as well, so both calls run for them on every qualifying move.
        if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && Main.getInstance().hasLevel(player,7)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
        }

        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));

    }

    private boolean isNearStoneBlock(Player player) {
        // The centre is the block at the player's feet. Offsets from -1 to 1 on each axis cover 27
        // blocks including the centre, and the first match returns early. Standing on a stone
        // floor counts, because the block below the feet is offset y = -1.
        Block center = player.getLocation().getBlock();

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block nearby = center.getRelative(x, y, z);
                    Material type = nearby.getType();
                    if (type == Material.STONE || type == Material.COBBLESTONE || type == Material.DEEPSLATE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static ShapedRecipe StoneAmuletRecipe(JavaPlugin plugin) {

        // Building the instance for the result item also registers it as a listener through its
        // constructor.
        StoneAmulet stoneAmulet = new StoneAmulet(Main.getInstance(),new BeltItem(Main.getInstance()));
        ItemStack amulet = stoneAmulet.getItem();
        NamespacedKey key = new NamespacedKey(plugin, "stone_amulet_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, amulet);


        // Stone sits top middle, the diamond amulet is flanked by two reward items, and three
        // bound souls fill the bottom row.
        recipe.shape(
                " S ",
                "RAR",
                "BBB"
        );

        // All three custom ingredients use ExactChoice, so each slot needs an item matching the
        // stack its factory method returns, not merely the same material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createDiamondAmulet()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createBoundSoul()));
        recipe.setIngredient('S', Material.STONE);

        // The recipe is registered with the server before it is returned, so callers do not add it
        // again themselves.
        Bukkit.addRecipe(recipe);

        return recipe;
    }

}
