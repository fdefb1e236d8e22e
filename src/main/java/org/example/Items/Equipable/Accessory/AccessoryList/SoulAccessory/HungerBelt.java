/*
 * Defines a belt accessory that, while equipped, trades experience levels for food on a repeating
 * timer, along with the item it is carried as and its crafting recipe. Construction registers the
 * instance as an event listener and starts the timer. On each run the timer asks the accessory
 * manager which accessory ids fill the player's slots, and feeds the player if this belt is among
 * them. A per-player timestamp map, cleared on quit, spaces restores apart. A static handle to the
 * running task makes each newly constructed belt cancel the previous instance's timer, so only the
 * latest instance feeds players.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class HungerBelt implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;
    /**
     * Single identifier used in three places: written into the item's persistent data, used as its
     * custom model string, and matched against the manager's slot contents.
     */
    private static final String ID = "hunger_belt";
    private BukkitRunnable hungerRestoreTask;
    /**
     * Static so it outlives any single instance; startHungerRestoreTask cancels whatever it holds
     * before storing its own task.
     */
    private static BukkitRunnable activeRestoreTask;

    // Отслеживание последнего восстановления для каждого игрока
    private final Map<Player, Long> lastRestoreTime = new HashMap<>();
    /**
     * Compared against wall-clock milliseconds from System.currentTimeMillis, not against server
     * ticks.
     */
    private static final long RESTORE_COOLDOWN = 2000; // 2 секунды в миллисекундах

    public HungerBelt(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        startHungerRestoreTask();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.BLACK_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Пояс Сытости");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вы больше не ощущаете пустоту в желудке.",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // Gives the item a string-based custom model selector equal to its id, so the model can be
        // chosen by id.
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        // The byte flag marks the stack as an accessory, while accessory_id names which one. The
        // id key is always built from Main.getInstance() whatever plugin was passed, so static
        // lookups such as LightRegeneration.isRegenStoneItem use the same key.
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isHungerBeltActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        // Scans every id the manager returns for the player's current slot count. Null entries
        // fail the check without a separate test because ID is the receiver of equals.
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops the departed player's timestamp so the map stops holding that Player; a rejoining
        // player starts with no cooldown.
        lastRestoreTime.remove(event.getPlayer());
    }

    private void startHungerRestoreTask() {
        hungerRestoreTask = new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();

                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Проверяем, не восстанавливался ли игрок недавно
                    Long lastRestore = lastRestoreTime.get(player);
                    // Example: restored at 10000 ms, a run at 11900 ms gives 1900 < 2000 and
                    // skips; a run at 12000 ms proceeds. Because the timer period is also about
                    // two seconds, a run arriving a few milliseconds short of the cooldown skips
                    // that player until the following run.
                    if (lastRestore != null && currentTime - lastRestore < RESTORE_COOLDOWN) {
                        continue; // Пропускаем этого игрока, если восстановление было недавно
                    }

                    // The cooldown is checked first, so recently fed players skip the manager
                    // lookup.
                    if (!isHungerBeltActive(player)) {
                        continue;
                    }

                    // A full bar (20) or level 0 means no trade and no timestamp, so the player is
                    // rechecked on the next run. Example: food 19 at level 5 becomes food 20
                    // (capped) at level 4; food 10 becomes 12.
                    int foodLevel = player.getFoodLevel();
                    int experienceLevel = player.getLevel();

                    // Проверяем возможность восстановления голода
                    if (foodLevel < 20 && experienceLevel >= 1) {
                        // Восстанавливаем +2 единицы голода
                        int newFoodLevel = Math.min(20, foodLevel + 2);
                        // Уменьшаем уровень опыта на 1
                        int newExperienceLevel = Math.max(0, experienceLevel - 1);

                        // The level cannot drop below 0 here, since the branch requires at least
                        // level 1.
                        player.setFoodLevel(newFoodLevel);
                        player.setLevel(newExperienceLevel);

                        // Визуальные эффекты
                        player.spawnParticle(
                                Particle.HEART,
                                player.getLocation().add(0, 1.5, 0),
                                1,
                                0.1, 0.1, 0.1,
                                0.0
                        );

                        // Звук поглощения
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);

                        // Обновляем время последнего восстановления
                        lastRestoreTime.put(player, currentTime);
                    }
                }
            }
        };

        // Cancelling the previous instance's task before scheduling keeps a single restore loop;
        // without this, each new HungerBelt would feed players again.
        if (activeRestoreTask != null) {
            activeRestoreTask.cancel();
        }
        // Runs with no delay, then every 40 ticks (two seconds at 20 ticks per second).
        hungerRestoreTask.runTaskTimer(plugin, 0L, 40L);
        activeRestoreTask = hungerRestoreTask;
    }

    public static ItemStack createItem() {
        // Built with a null belt item. Each call constructs a full instance, so it also registers
        // a listener and starts a restore task that replaces the previously running one.
        return new HungerBelt(Main.getInstance(), null).getItem();
    }

    public static void registerRecipe(JavaPlugin plugin) {
        ItemStack hungerBelt = createItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "hunger_belt_recipe");
        // The result is the fully tagged belt, so crafted copies carry the accessory flag and id.
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, hungerBelt);

        // Top row holds one iron ingot in the middle; the middle row has an experience bottle on
        // each side of the reward item; the bottom row is three leather.
        recipe.shape(
                " I ",
                "ERE",
                "LLL"
        );

        recipe.setIngredient('E', Material.EXPERIENCE_BOTTLE);
        // ExactChoice demands an item matching the full SacrificeMaterials reward stack, not just
        // its material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('I', Material.IRON_INGOT);

        Bukkit.addRecipe(recipe);
    }
}
