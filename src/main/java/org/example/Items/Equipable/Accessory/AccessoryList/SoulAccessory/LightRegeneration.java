/*
 * Defines an accessory stone that gives short regeneration to wearers who have gone 30 seconds
 * without being hit by another player, along with its item and recipe. Construction registers the
 * listeners and starts a five-second timer. The damage handler stamps the time of each
 * player-on-player hit, and the timer reads those stamps plus the accessory manager's slot
 * contents to decide who regenerates; the quit handler clears stamps. A right-click handler blocks
 * the stone's own use while held. Each construction starts its own timer, and nothing here cancels
 * it.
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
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
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class LightRegeneration implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;
    private static final String ID = "regen_stone";

    /**
     * Wall-clock milliseconds of the last hit each player took from another player; a missing
     * entry means the player has not been hit.
     */
    private final Map<Player, Long> lastPlayerDamage = new HashMap<>();
    /**
     * Holds -1 until the timer is scheduled, then the scheduler's id for it.
     */
    private int taskId = -1;

    public LightRegeneration(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin); // ✅ Регистрируем
        startRegenCheckTask(); // ✅ Запускаем задачу
    }
    @Override
    public String getId() {
        return ID;
    }
    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.RESIN_CLUMP);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Камень регенерации.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Ваши раны медленно затягиваются.",
                ChatColor.GOLD + "Аксессуар."
        ));

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);
        return item;
    }
    /**
     * True when any id the manager reports for the player's slot count equals this stone's id;
     * null entries simply fail the comparison.
     */
    public boolean isRegenStoneActive(Player player) {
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
    public void onPlayerRightClick(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Action action = event.getAction();

        // Left clicks and physical presses pass through untouched.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) {
            return;
        }

        // Cancelling stops the held stone from performing its normal right-click action; other
        // items are left alone.
        if (isRegenStoneItem(item)) {
            event.setCancelled(true);
        }

    }

    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // Only a direct Player damager counts. Arrows and other projectiles arrive with the
        // projectile as damager, so they do not reset the wait.
        if (!(event.getDamager() instanceof Player)) return;

        // Each hit overwrites the stamp, restarting the 30-second wait.
        lastPlayerDamage.put(victim, System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        lastPlayerDamage.remove(event.getPlayer());
    }

    private void startRegenCheckTask() {
        // Starts without delay; the lambda reads lastPlayerDamage, which the event handlers fill.
        taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!isRegenStoneActive(player)) continue;

                // A missing stamp defaults to 0, so a player who has not been hit qualifies at
                // once.
                long lastDamageTime = lastPlayerDamage.getOrDefault(player, 0L);
                // Example: last hit at 100000 ms, a check at 125000 ms gives 25000 and no effect;
                // a check at 130000 ms gives 30000 and regeneration applies.
                if (now - lastDamageTime >= 30000) { // 30 секунд
                    // Applies Regeneration I (amplifier 0) for 100 ticks, not ambient, without
                    // particles but with an icon. Since the timer also repeats every 100 ticks,
                    // the effect is renewed about as it runs out.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0, false, false, true));
                }
            }
        }, 0L, 100L).getTaskId(); // Проверяем каждые 5 секунд
    }

    public static boolean isRegenStoneItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        // Looks the id up under Main.getInstance()'s namespace, matching the key getItem writes,
        // so any item tagged with this id passes.
        String accessoryId = meta.getPersistentDataContainer().get(new NamespacedKey(Main.getInstance(), "accessory_id"), PersistentDataType.STRING);
        return ID.equals(accessoryId);
    }

    public static ShapedRecipe RegenStoneRecipe(JavaPlugin plugin) {
        // Builds a full instance just to obtain the tagged item; this also registers its listeners
        // and starts another regeneration timer.
        LightRegeneration accessory = new LightRegeneration(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack regenStone = accessory.getItem();

        // The recipe key combines the passed plugin's namespace with the stone's id.
        NamespacedKey key = new NamespacedKey(plugin, ID);

        ShapedRecipe recipe = new ShapedRecipe(key, regenStone);

        // Dawn remains sit above and below a golden apple flanked by two shards of light; both
        // soul materials are matched exactly through ExactChoice.
        recipe.shape(
                " Q ",
                "RGR",
                " Q "
        );
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createShardOfLight()));
        recipe.setIngredient('G', Material.GOLDEN_APPLE);
        recipe.setIngredient('Q', new RecipeChoice.ExactChoice(Souls.createDawnRemains()));

        Bukkit.addRecipe(recipe);
        return recipe;
    }


}
