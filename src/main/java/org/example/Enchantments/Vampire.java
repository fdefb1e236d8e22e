/*
 * Implements a custom vampire enchantment whose level is an integer kept in an item's persistent
 * data under the plugin's "vampire" key. Books carrying that key are built by createVampireBook,
 * handed out by giveBook, or crafted from two page items through the shapeless recipe that
 * VampireBookRecipe registers. The anvil handler merges a book's level into the item in the left
 * slot. The death handler reads the level from the killer's main-hand item and rolls for a
 * regeneration effect.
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
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.pages.vampirePages;
import org.example.Main;

public class Vampire implements Listener {
    private final JavaPlugin plugin;
    /**
     * The book, the anvil result and the held weapon are all checked against this one key, so the
     * level only carries over while every path builds it from the same plugin and name.
     */
    private final NamespacedKey enchantKey;
    private final Random random = new Random();

    public Vampire(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enchantKey = new NamespacedKey(plugin, "vampire");
    }

    /**
     * Only the level in persistent data matters to the handlers below; the name, the lore line and
     * the "enchanted_tome" model string are for display, and the anvil never checks them.
     */
    public ItemStack createVampireBook(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_RED + "Книга чар: Вампиризм");

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Вампиризм " + toRoman(level));
        meta.setLore(lore);

        // CMD
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(enchantKey,
                PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    /**
     * Only 1 to 3 get numerals, which matches the anvil cap of 3; any other value, such as 0 or 4,
     * is printed as plain digits.
     */
    private String toRoman(int number) {
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // Обработчик наковальни
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        AnvilInventory inv = event.getInventory();
        ItemStack first = inv.getItem(0);
        ItemStack second = inv.getItem(1);

        // Both slots must be filled and the right slot must carry a vampire level, otherwise the
        // handler returns without setting any result.
        if (first == null || second == null) return;
        if (!second.hasItemMeta()) return;

        ItemMeta secondMeta = second.getItemMeta();
        if (!secondMeta.getPersistentDataContainer()
                .has(enchantKey, PersistentDataType.INTEGER)) {
            return;
        }

        // Предмет с eclipse_fever не зачаровывается
        NamespacedKey eclipseFeverKey = new NamespacedKey(plugin, "eclipse_fever");
        ItemMeta firstMeta = first.getItemMeta();
        if (firstMeta != null &&
                firstMeta.getPersistentDataContainer().has(eclipseFeverKey, PersistentDataType.INTEGER)) {
            event.setResult(null);
            return;
        }

        // The has check above guarantees a value here, so unboxing to int cannot hit null.
        int inputLevel = secondMeta.getPersistentDataContainer()
                .get(enchantKey, PersistentDataType.INTEGER);
        int currentLevel = 0;
        ItemMeta meta = first.getItemMeta();

        if (meta != null && meta.getPersistentDataContainer()
                .has(enchantKey, PersistentDataType.INTEGER)) {
            currentLevel = meta.getPersistentDataContainer()
                    .get(enchantKey, PersistentDataType.INTEGER);
        }

        // Equal levels step up by one and unequal levels add, both capped at 3: 1 and 1 give 2, 0
        // and 1 give 1, 1 and 2 give 3, and 2 and 2 give 3.
        int newLevel;
        if (currentLevel == inputLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            newLevel = Math.min(currentLevel + inputLevel, 3);
        }


        // The clone leaves the left-slot item unchanged until the player takes the result.
        ItemStack result = first.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer()
                .set(enchantKey, PersistentDataType.INTEGER, newLevel);

        // Copies the lore into a mutable list, drops every line whose colour-stripped text starts
        // with the enchantment name, and then appends the new level, so repeated merges keep
        // exactly one such line.
        List<String> lore = resultMeta.hasLore() ?
                new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        lore.removeIf(line -> ChatColor.stripColor(line)
                .startsWith("Вампиризм"));
        lore.add(ChatColor.GRAY + "Вампиризм " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The repair cost equals the new level, so a level III result costs 3 levels.
        inv.setRepairCost(newLevel);
    }

    // Обработчик убийства моба
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // Player deaths are skipped, and so are deaths without a player killer.
        if (entity instanceof Player) return;

        Player killer = entity.getKiller();
        if (killer == null) return;

        // Only the main-hand item counts, so an enchanted item held in the off hand gives nothing.
        ItemStack weapon = killer.getInventory().getItemInMainHand();
        if (weapon == null || !weapon.hasItemMeta()) return;
        ItemMeta meta = weapon.getItemMeta();
        if (!meta.getPersistentDataContainer()
                .has(enchantKey, PersistentDataType.INTEGER)) return;

        int level = meta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        // Шанс и продолжительность по уровням
        double chance = switch (level) {
            case 1 -> 0.05; // 5%
            case 2 -> 0.10; // 10%
            case 3 -> 0.15; // 15%
            default -> 0.0;
        };

        int duration = switch (level) {
            case 1 -> 100; // 5 секунд
            case 2, 3 -> 200; // 10 секунд
            default -> 0;
        };

        // Amplifiers are zero-based, which is why 1 shows as II; levels 2 and 3 share duration and
        // amplifier, so level 3 differs only in its chance.
        int amplifier = switch (level) {
            case 1 -> 1;     // II
            case 2, 3 -> 2;     // III
            default -> 0;
        };

        if (random.nextDouble() <= chance) {
            killer.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration, amplifier));
        }
    }


    /**
     * The requested level is clamped to 1..2, so a request for 3 yields level 2 and a request for
     * 0 yields level 1; anything that doesn't fit in the inventory is dropped at the player's
     * location.
     */
    public void giveBook(Player player, int level) {
        level = Math.max(1, Math.min(2, level));
        ItemStack book = createVampireBook(level);
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        // The display name holds no level, so the numeral is appended after it.
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " +
                book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }

    public static ShapelessRecipe VampireBookRecipe(JavaPlugin plugin) {

        Vampire vampire = new Vampire(Main.getInstance());
        ItemStack result = vampire.createVampireBook(1);
        NamespacedKey key = new NamespacedKey(plugin, "vampire_book");
        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        recipe.addIngredient(new RecipeChoice.ExactChoice(vampirePages.VampirePage1()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(vampirePages.VampirePage2()));

        Bukkit.addRecipe(recipe);

        return recipe;

    }
}
