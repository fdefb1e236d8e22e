/*
 * Replaces diamond ore drops with tagged diamond dust and adds a recipe that packs eight dust
 * around a bound soul into one diamond. The stack built by createDiaDust is the same one the
 * recipe matches, so mined dust and recipe input stay in step.
 */
package org.example.Global.GameChanges.ResourceChanges;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.Souls;
import org.example.Main;

public class DiaChanges implements Listener {
    /**
     * Key under which the dust stores integer 1 in its persistent data, setting it apart from
     * ordinary glowstone dust.
     */
    private final NamespacedKey diaDust;

    public DiaChanges(Main plugin) {
        this.diaDust = new NamespacedKey(plugin, "diamond_dust");
    }

    public ItemStack createDiaDust() {
        ItemStack dust = new ItemStack(Material.GLOWSTONE_DUST);
        ItemMeta meta = dust.getItemMeta();

        meta.setDisplayName(ChatColor.BLUE + "Алмазная пыль");
        meta.setLore(Arrays.asList(
                ChatColor.WHITE + "Мелкие осколки алмазов.",
                ChatColor.GOLD + "Можно спрессовать в алмаз, используя связную душу."
        ));

        meta.getPersistentDataContainer().set(diaDust, PersistentDataType.INTEGER, 1);
        dust.setItemMeta(meta);

        return dust;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.getBlock().getType() == Material.DIAMOND_ORE || event.getBlock().getType() == Material.DEEPSLATE_DIAMOND_ORE) {
            // Suppresses the normal diamond drop; the dust is dropped by hand below.
            event.setDropItems(false);
            Player player = event.getPlayer();
            ItemStack tool = player.getInventory().getItemInMainHand();

            // Базовое количество пыли
            int minDust = 4;
            int maxDust = 8;
            // Gives a uniform 4 to 8: Math.random times 5, truncated, is 0 to 4.
            int dustAmount = minDust + (int)(Math.random() * (maxDust - minDust + 1)); // 4-8

            // Проверяем наличие удачи
            if (tool != null && tool.containsEnchantment(Enchantment.FORTUNE)) {
                int fortuneLevel = tool.getEnchantmentLevel(Enchantment.FORTUNE);
                // Увеличиваем шанс выпадения дополнительной пыли
                dustAmount += (int)(Math.random() * (fortuneLevel + 1));
            }

            ItemStack diamondDust = createDiaDust();
            diamondDust.setAmount(dustAmount);
            event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), diamondDust);
            // Two experience per dust, e.g. 6 dust gives 12 experience.
            event.setExpToDrop(2 * dustAmount);
        }
    }

    public static void registerDiamondRecipe(JavaPlugin plugin) {
        // The temporary instance is only needed to build a dust stack carrying the same key.
        DiaChanges diaChanges = new DiaChanges(Main.getInstance());
        ItemStack diamond = new ItemStack(Material.DIAMOND);
        NamespacedKey key = new NamespacedKey(plugin, "diamond_crafting");

        ShapedRecipe recipe = new ShapedRecipe(key, diamond);
        recipe.shape(
                "DDD",
                "DSD",
                "DDD"
        );

        // ExactChoice matches the full item including name, lore and persistent data, so plain
        // glowstone dust will not fit the D slots.
        recipe.setIngredient('D', new RecipeChoice.ExactChoice(diaChanges.createDiaDust()));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createBoundSoul()));

        Bukkit.addRecipe(recipe);
    }
}
