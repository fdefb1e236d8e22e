/*
 * Converts one player level into experience bottles with a special empty bottle. A right-click
 * consumes one bottle, lowers the level by one, clears partial progress and gives ceil(xp / 7)
 * bottles for the experience of the level removed, dropping any that do not fit.
 * createEmptyBottleRecipe registers a shapeless recipe that needs an exact sacrifice reward item
 * plus any glass bottle.
 */
package org.example.Items.Usable.Other;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.SacrificeMaterials;

public class expBottles implements Listener {

    @EventHandler
    public void onUseEmptyBottle(PlayerInteractEvent event) {

        Player player = event.getPlayer();
        Action action = event.getAction();
        // getItem is the item in the hand that fired the event, so the bottle works from either
        // hand.
        ItemStack item = event.getItem();

        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        if (item == null || item.getType() != Material.GLASS_BOTTLE || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();

        // The name check is exact and case-sensitive, including the gold colour prefix, so it must
        // match createEmptyBottle exactly.
        if (meta == null || !meta.hasDisplayName() || !meta.getDisplayName().equals(ChatColor.GOLD + "Пустой сосуд.") || !meta.hasLore()) return;

        int currentLevel = player.getLevel();

        // At level 0 there is no whole level to seal, so nothing is consumed.
        if (currentLevel < 1) {
            player.sendMessage(ChatColor.RED + "Недостаточно уровня для создания бутылки опыта.");
            return;
        }

        // Uses the cost of going from the level below up to the current one. Example: level 10
        // uses getXpNeededForNextLevel(9) = 25, and ceil(25 / 7.0) = 4 bottles.
        int xpForLevel = getXpNeededForNextLevel(currentLevel - 1);
        int bottlesNeeded = (int) Math.ceil(xpForLevel / 7.0);

        item.setAmount(item.getAmount() - 1);
        player.setLevel(currentLevel - 1);
        // Partial progress toward the next level is discarded, not converted into bottles.
        player.setExp(0);

        ItemStack xpBottles = new ItemStack(Material.EXPERIENCE_BOTTLE, bottlesNeeded);
        // addItem returns the stacks it could not place, and each of these is dropped at the
        // player's feet.
        for (ItemStack leftover : player.getInventory().addItem(xpBottles).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }

        player.sendMessage(ChatColor.GREEN + "Вы запечатали 1 уровень в " + bottlesNeeded + " бутылей опыта.");

        // Cancelling stops the normal glass-bottle action from also running on this click.
        event.setCancelled(true);
    }

    public static ItemStack createEmptyBottle() {
        ItemStack bottle = new ItemStack(Material.GLASS_BOTTLE);
        ItemMeta meta = bottle.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "Пустой сосуд.");
            meta.setLore(Arrays.asList(ChatColor.GRAY + "Внутри содержится манящее вас тепло.", ChatColor.GOLD + "Используйте, чтобы поместить в него опыт."));
            bottle.setItemMeta(meta);
        }

        return bottle;
    }

    // Experience points needed to advance from the given level to the next one
    public int getXpNeededForNextLevel(int level) {
        // Piecewise cost by level: 2L + 7 up to 15, 5L - 38 for 16 to 30, and 9L - 158 above.
        // Examples: level 15 gives 37, 16 gives 42 and 31 gives 121.
        if (level <= 15) return 2 * level + 7;
        if (level <= 30) return 5 * level - 38;
        return 9 * level - 158;
    }

    /**
     * Adds the recipe to the server and also returns it to the caller.
     */
    public static ShapelessRecipe createEmptyBottleRecipe(JavaPlugin plugin) {
        ItemStack result = createEmptyBottle();

        NamespacedKey key = new NamespacedKey(plugin, "empty_xp_bottle");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        // ExactChoice accepts only an item matching the sacrifice reward item fully, meta
        // included, not just any item of its material.
        recipe.addIngredient(new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.addIngredient(Material.GLASS_BOTTLE);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
