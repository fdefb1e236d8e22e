package org.example.Items.Usable.Instrument;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

/**
 * Hoe of the LIGHT faction. Right-clicking a crop with it grows the crop one stage.
 */
public class GrowingStick implements Listener {
    private final Main plugin;
    private final NamespacedKey stickKey;

    public GrowingStick(Main plugin) {
        this.plugin = plugin;
        this.stickKey = new NamespacedKey(plugin, "growing_stick");
    }

    public ItemStack createGrowthHoe() {
        ItemStack item = new ItemStack(Material.WOODEN_HOE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "Палочка роста");
        meta.setLore(List.of(
                ChatColor.GRAY + "ПКМ по растению ускоряет его рост.",
                ChatColor.GREEN + "Дар Света земле."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("growing_stick"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Only the tag's presence marks the stick; the byte value is not read.
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(stickKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isGrowingStick(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(stickKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!isGrowingStick(event.getItem())) return;

        Block block = event.getClickedBlock();
        if (block == null || !(block.getBlockData() instanceof Ageable ageable)) return;

        // A fully grown crop stays as it is.
        if (ageable.getAge() >= ageable.getMaximumAge()) return;
        ageable.setAge(ageable.getAge() + 1);
        block.setBlockData(ageable);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if (!isGrowingStick(result)) return;
        Player player = (Player) event.getView().getPlayer();
        // Crafting is allowed only for the LIGHT faction with level 3; anyone else sees no result.
        if (Levels.getInstance().getFaction(player) != Levels.Faction.LIGHT || !plugin.hasLevel(player, 3)) {
            event.getInventory().setResult(null);
        }
    }

    /**
     * Registers the recipe and, once, the listener for the stick's use and crafting gate.
     * PlayerLevelManager unlocks the recipe under the same key at LIGHT level 3.
     */
    public static ShapedRecipe GrowStickCraft(Main plugin) {
        GrowingStick growingStick = new GrowingStick(plugin);
        Bukkit.getPluginManager().registerEvents(growingStick, plugin);

        NamespacedKey key = new NamespacedKey(plugin, "grow_stick");
        ShapedRecipe recipe = new ShapedRecipe(key, growingStick.createGrowthHoe());
        recipe.shape(
                "BB ",
                " S ",
                " S "
        );
        recipe.setIngredient('B', Material.BONE_MEAL);
        recipe.setIngredient('S', Material.STICK);
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
