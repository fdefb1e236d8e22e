/*
 * Implements a "solar fever" enchantment stored as an integer level under the "eclipse_fever" key.
 * It follows the same book, anvil-merge and lore pattern as AreaSplit, with two differences.
 * Merging is refused when the left item carries the "vampire" key. A player kill of a non-player
 * entity with the enchanted weapon may add a sacrifice material to the drops. EclipseFeverRecipe
 * registers a shapeless recipe that turns three specific pages into a level-1 book.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.pages.sunFever;
import org.example.Main;

public class EclipseFever implements Listener {

    private final JavaPlugin plugin;
    private final NamespacedKey enchantKey;
    /**
     * One generator per listener instance, shared by all death events it handles.
     */
    private final Random random = new Random();

    public EclipseFever(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enchantKey = new NamespacedKey(plugin, "eclipse_fever");
    }

    // ✅ Создание книги Солнечная лихорадка
    public ItemStack createEclipseFever(int level) {
        // Like AreaSplit's book builder, this stores the level unchecked. Clamping happens only in
        // giveBook.
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Название книги
        meta.setDisplayName(ChatColor.GOLD + "Книга чар: Солнечная лихорадка");

        // Lore с уровнем
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Солнечная лихорадка " + toRoman(level));
        meta.setLore(lore);

        // CustomModelData – текстура (совпадает с AreaSplit)
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем уровень
        meta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    /**
     * Only 1..3 map to numerals; other values print in decimal.
     */
    private String toRoman(int number) {
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // ✅ Объединение книг на наковальне
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        ItemStack left = event.getInventory().getItem(0);
        ItemStack right = event.getInventory().getItem(1);

        if (left == null || right == null) return;
        if (!right.hasItemMeta()) return;

        ItemMeta rightMeta = right.getItemMeta();
        if (!rightMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        // ❌ Нельзя объединять с предметом, у которого есть Вампиризм
        ItemMeta leftMeta = left.getItemMeta();
        // The key is rebuilt in the same plugin namespace on each call. Setting the result to null
        // empties the output slot. The block applies only when the right item is an eclipse book,
        // so a vampire item with any other right-slot item is left alone here.
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(new NamespacedKey(plugin, "vampire"), PersistentDataType.INTEGER)) {
            event.setResult(null);
            return;
        }

        int rightLevel = rightMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        int currentLevel = 0;
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) {
            currentLevel = leftMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);
        }

        int newLevel;
        // Same merge rule as AreaSplit: equal levels step up by one, others add, and the cap is 3.
        // For example, 2+2 gives 3 and a plain item with a level-1 book gives 1.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            newLevel = Math.min(currentLevel + rightLevel, 3);
        }

        ItemStack result = left.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, newLevel);

        // Lore обновляем
        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        // The old level line is removed after stripping colour before the new one is added, so
        // only one level line remains.
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Солнечная лихорадка"));
        lore.add(ChatColor.GRAY + "Солнечная лихорадка " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The experience cost equals the resulting level.
        event.getInventory().setRepairCost(newLevel);
    }

    // ✅ Шанс выпадения жертвенного материала с убитого моба
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Player victims never trigger the drop; only mobs and other non-player living entities
        // do.
        if (entity instanceof Player) return;

        Player killer = entity.getKiller();
        if (killer == null) return;

        ItemStack weapon = killer.getInventory().getItemInMainHand();
        if (weapon == null || !weapon.hasItemMeta()) return;

        ItemMeta meta = weapon.getItemMeta();
        if (!meta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        int level = meta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        // The chance grows with level: 5%, 10% or 20%. Unknown levels get 0.0, which only an exact
        // 0.0 roll from nextDouble could pass.
        double chance = switch (level) {
            case 3 -> 0.20;
            case 2 -> 0.10;
            case 1 -> 0.05;
            default -> 0.0;
        };

        // nextDouble returns values in [0,1), so at level 2 roughly one kill in ten passes.
        if (random.nextDouble() <= chance) {
            ItemStack extraDrop = SacrificeMaterials.createRewardItem();
            // Adding to the event's drop list makes the reward fall with the mob's normal loot at
            // its death spot.
            event.getDrops().add(extraDrop);
            killer.sendMessage(ChatColor.GOLD + "Затмение радуется вашим действиям. Оно благославляет вас!");
        }
    }

    // ✅ Выдача книги
    public void giveBook(Player player, int level) {
        // Clamps to 1..2, so level 3 is reachable only by merging two level-2 books on the anvil.
        level = Math.max(1, Math.min(2, level));
        ItemStack book = createEclipseFever(level);
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " + book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }

    public static ShapelessRecipe EclipseFeverRecipe(JavaPlugin plugin){
        // The result book is built by a temporary instance tied to Main.getInstance(), while the
        // recipe key below uses the plugin argument.
        EclipseFever eclipseFever = new EclipseFever(Main.getInstance());
        ItemStack result = eclipseFever.createEclipseFever(1);

        NamespacedKey key = new NamespacedKey(plugin, "eclipse_fever_book");
        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        // ExactChoice makes the recipe accept only items matching these page stacks exactly, not
        // just their material.
        recipe.addIngredient(new RecipeChoice.ExactChoice(
                sunFever.FeverPage1()
        ));
        recipe.addIngredient(new RecipeChoice.ExactChoice(
                sunFever.FeverPage2()
        ));
        recipe.addIngredient(new RecipeChoice.ExactChoice(
                sunFever.FeverPage3()
        ));

        // Registers the recipe with the server and also returns it to the caller.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
