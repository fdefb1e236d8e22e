/*
 * Gives night vision while the accessory sits in a belt slot, reapplied on each move event, and
 * punishes daytime use under open sky with a chance of wither. The move handler checks the belt
 * first, then the world time and a column scan above the player. It then refreshes night vision
 * whether or not the penalty fired. The static recipe method builds the item and registers a
 * shaped recipe for it.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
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
import org.example.Items.Material.EmptyRings;
import org.example.Main;

public class NightVisionGoogles implements Listener, Accessory {

    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    private static final String ID = "night_vision";

    public NightVisionGoogles(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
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
        ItemStack accessory = new ItemStack(Material.DIAMOND_HORSE_ARMOR);
        ItemMeta meta = accessory.getItemMeta();

        meta.setItemName(ChatColor.GOLD + "Очки ночного виденья.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Не смотрите в них на солнце.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // Добавляем модель предмета
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем данные аксессуара
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte)1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        accessory.setItemMeta(meta);
        return accessory;
    }

    /**
     * Same slot scan as the other accessories; a null ID in the array cannot match.
     */
    public boolean isNightVisionGooglesActive(Player player) {
        // Получаем количество слотов аксессуаров
        int slots = accessoryManager.getSlots(player.getUniqueId());

        // Проверяем, есть ли в аксессуарах наш аксессуар
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    // Проверяет, находится ли игрок под открытым небом
    private boolean isUnderOpenSky(Player player) {
        Location loc = player.getLocation();
        // Проверяем, есть ли сверху блоки, закрывающие небо
        for (int y = loc.getBlockY() + 1; y < loc.getWorld().getMaxHeight(); y++) {
            Block block = loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ());
            if (block.getType().isSolid()) {
                return false;
            }
        }
        return true;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!isNightVisionGooglesActive(player)) return;

        // Проверяем, день ли сейчас
        long time = player.getWorld().getTime();
        // World time runs from 0 to 23999 per day, and this treats 0 through 12999 as daytime, so
        // the penalty can only start before tick 13000.
        boolean isDay = time >= 0 && time < 13000;

        if (isDay && isUnderOpenSky(player)) {
            if (Math.random() <= 0.5) {
                player.sendActionBar(ChatColor.RED + "Вам выжигает глаза!");
                player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 40, 0));
                Main.getInstance().getAdvancementManager().grantAdvancement(player,"night_googles_damage");
            }
        }

        // Night vision lasts 400 ticks, 20 seconds, with the ambient flag set and particles
        // hidden. Only moving reapplies it, so standing still lets it run out 20 seconds after the
        // last move.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 400, 0, true, false));

    }

    public static ShapedRecipe NightVisionGooglesRecipe(JavaPlugin plugin) {
        // Creating the instance for the result also registers it as a listener through the
        // constructor.
        NightVisionGoogles nightVisionGoogles = new NightVisionGoogles(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack result = nightVisionGoogles.getItem();

        NamespacedKey key = new NamespacedKey(plugin, "nv_googles");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Glowstone goes in the top corners, the middle row is ring, stick, ring, and tinted glass
        // sits in the bottom corners, so two diamond rings are consumed.
        recipe.shape(
                "A A",
                "RSR",
                "G G"
        );

        recipe.setIngredient('G', Material.TINTED_GLASS);
        recipe.setIngredient('A', Material.GLOWSTONE);
        recipe.setIngredient('S', Material.STICK);
        // Both ring cells accept only an item matching the stack from
        // EmptyRings.createDiamondRing, not merely its material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(EmptyRings.createDiamondRing()));

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
