/*
 * Hands out paper blueprints that each carry one recipe key and, when right-clicked, teach the
 * holder that recipe. getRandomBlueprint picks a key from the fixed list, and createBlueprint
 * stores it as a string under the "blueprint_type" tag. onBlueprintUse reads the key back and
 * calls discoverRecipe with a key in this plugin's namespace, so each entry must equal the key a
 * recipe was registered under. getDisplayName turns the same key into the label shown in the item
 * name and in the title.
 */
package org.example.Items.Usable.Other.Blueprints;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class UnstableBlueprint implements Listener {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    /**
     * Keys that can be drawn. Each should also have a case in getDisplayName, or its blueprint is
     * labelled "Неизвестный чертёж".
     */
    private final List<String> blueprints = Arrays.asList(
            "unstable_sword_recipe",
            "unstable_axe_recipe",
            "unstable_bow_recipe",
            "glitch_artifact",
            "glitch_helmet_recipe",
            "glitch_chestplate_recipe",
            "glitch_leggings_recipe",
            "glitch_boots_recipe"
    );

    public UnstableBlueprint(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    private boolean isBlueprint(ItemStack item) {
        // Detection rests only on the string tag, so a paper item is a blueprint whatever its name
        // or lore says.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(new NamespacedKey(plugin, "blueprint_type"), PersistentDataType.STRING);
    }

    /**
     * Callers must confirm isBlueprint first, because without the tag the container returns null
     * here.
     */
    private String getRecipeKey(ItemStack blueprint) {
        return blueprint.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "blueprint_type"), PersistentDataType.STRING);
    }

    public ItemStack getRandomBlueprint() {
        // nextInt(8) gives 0 to 7 with equal chance; for example, 3 selects "glitch_artifact".
        String randomKey = blueprints.get(random.nextInt(blueprints.size()));
        return createBlueprint(randomKey);
    }

    private ItemStack createBlueprint(String recipeKey) {
        ItemStack blueprint = new ItemStack(Material.PAPER);
        ItemMeta meta = blueprint.getItemMeta();
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Чертёж: " + getDisplayName(recipeKey));
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Используйте, чтобы изучить рецепт"
        ));

        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "blueprint_type"),
                PersistentDataType.STRING,
                recipeKey
        );

        blueprint.setItemMeta(meta);
        return blueprint;
    }

    @EventHandler
    public void onBlueprintUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
                event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.PAPER) return;
        if (!isBlueprint(item)) return;

        // Cancelled as soon as the tag is seen, so the click acts only as a blueprint use.
        event.setCancelled(true);
        Player player = event.getPlayer();
        String recipeKey = getRecipeKey(item);
        // The tag value is used as-is for the key name, so it has to be valid for NamespacedKey,
        // whose constructor rejects invalid characters.
        NamespacedKey key = new NamespacedKey(plugin, recipeKey);

        player.discoverRecipe(key);
        // The blueprint is consumed whether or not the player already knew the recipe.
        item.setAmount(item.getAmount() - 1);

        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
        // The three numbers are tick timings for fade-in, display and fade-out: 10, 70 and 20
        // ticks, which is 0.5 s, 3.5 s and 1 s at 20 ticks per second.
        player.sendTitle(
                ChatColor.LIGHT_PURPLE + "Рецепт изучен!",
                ChatColor.GRAY + getDisplayName(recipeKey),
                10, 70, 20
        );
    }

    private String getDisplayName(String key) {
        switch (key) {
            case "unstable_sword_recipe": return "Нестабильный меч";
            case "unstable_axe_recipe": return "Нестабильный боевой топор";
            case "unstable_bow_recipe": return "Нестабильный лук";
            case "glitch_artifact": return "Нестабильный артефакт";
            case "glitch_helmet_recipe": return "Глитч-шлем";
            case "glitch_chestplate_recipe": return "Глитч-нагрудник";
            case "glitch_leggings_recipe": return "Глитч-Поножи";
            case "glitch_boots_recipe": return "Глитч-Ботинки";
            default: return "Неизвестный чертёж";
        }
    }
}
