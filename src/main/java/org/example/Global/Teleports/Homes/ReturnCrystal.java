/*
 * Teleports a sneaking player to their selected home after a five-second wait when they use a
 * return crystal, and registers the crafting recipe for that crystal. Each use starts a repeating
 * task that fills a boss bar. The task stops early if the player logs out, changes world or moves.
 * The per-player bar map also acts as a guard, so only one wait runs per player at a time. The
 * selection is shared with the homes menu through HomeStorage, and a missing or deleted selection
 * falls back to the first stored home.
 */
package org.example.Global.Teleports.Homes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.SacrificeMaterials;

public class ReturnCrystal implements Listener {
    private final Plugin plugin;
    /**
     * An entry exists exactly while a wait is running for that player: every exit path of the task
     * removes it, and a new use is refused while it is present.
     */
    private final Map<UUID, BossBar> activeBars = new HashMap<>();

    public ReturnCrystal(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The use check compares against a fresh copy of this item with isSimilar, and the recipe
     * produces it, so its name, lore, enchantment and flags define what counts as a return
     * crystal.
     */
    public static ItemStack createReturnCrystal() {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Кристалл возвращения");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Уют и тепло вашего пристанища уже совсем близки.",
                ChatColor.GOLD + "Используется для телепортации на точку дома."
        ));
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onCrystalUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        // The type and display-name checks are cheap filters that run before a template item is
        // built for the full isSimilar comparison.
        if (item == null || item.getType() != Material.AMETHYST_SHARD) return;

        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;

        // Проверяем по всем свойствам предмета, что это именно наш кристалл
        if (!item.isSimilar(createReturnCrystal())) return;

        UUID uuid = player.getUniqueId();

        var homes = HomeStorage.getHomes(uuid);
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "У вас нет ни одного установленного дома.");
            return;
        }

        String selectedHomeName = HomeStorage.getSelectedHome(uuid);
        // The fallback runs and is saved even when the player is not sneaking, so a plain use
        // still repairs the selection; "first" is whichever key the map's iterator yields first.
        if (selectedHomeName == null || !homes.containsKey(selectedHomeName)) {
            // Если не выбран дом или выбранный дом удалён — берем первый
            selectedHomeName = homes.keySet().iterator().next();
            HomeStorage.setSelectedHome(uuid, selectedHomeName);
        }

        // Условие для телепортации — присел (sneak)
        if (!player.isSneaking()) {
            return;
        }

        HomeStorage.Home home = homes.get(selectedHomeName);
        if (home == null) {
            player.sendMessage(ChatColor.RED + "Выбранный дом не найден.");
            return;
        }

        Location loc = home.getLocation(plugin);
        // A null location ends the use before any bar or task is created, so no guard entry is
        // left behind.
        if (loc == null) {
            player.sendMessage(ChatColor.RED + "Мир дома не загружен.");
            return;
        }

        // This check comes after all the validation, so repeated clicks during a wait are ignored
        // silently instead of stacking tasks.
        if (activeBars.containsKey(uuid)) return;

        // Создаём босс-бар для прогресс-бара
        BossBar bar = Bukkit.createBossBar(ChatColor.AQUA + "Телепортация домой...", BarColor.BLUE, BarStyle.SOLID);
        bar.addPlayer(player);
        bar.setProgress(0);
        activeBars.put(uuid, bar);

        // The task runs every 5 ticks and adds 5 each run, so it finishes on its 20th run:
        // starting at tick 0, it teleports at tick 95, with the bar at 0.05 after the first run.
        final long totalTicks = 100; // время до телепортации 5 сек
        // A one-element array lets the anonymous runnable change the count, since captured locals
        // must be effectively final.
        final long[] counter = {0};

        // Taken once, so all later movement is measured from where the wait began.
        final Location startLoc = player.getLocation();

        player.sendMessage(ChatColor.GRAY + "Телепортация началась. Не двигайтесь...");

        // Подготовительные эффекты в самом начале (звук, частицы)
        player.playSound(player.getLocation(), Sound.BLOCK_PORTAL_AMBIENT, 1f, 0.8f);
        player.spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1, 0), 40, 0.3, 0.5, 0.3);

        new BukkitRunnable() {
            @Override
            public void run() {
                // On logout the bar and guard entry are cleared so a later use can start again.
                if (!player.isOnline()) {
                    bar.removeAll();
                    activeBars.remove(uuid);
                    cancel();
                    return;
                }

                // Проверяем смену мира или движение игрока
                if (!player.getWorld().equals(startLoc.getWorld()) || player.getLocation().distance(startLoc) > 0.2) {
                    // Игрок двигался или сменил мир — отменяем телепортацию
                    bar.removeAll();
                    // The world is compared first because Location.distance throws for locations
                    // in different worlds; distance uses only x, y and z, so turning the head does
                    // not interrupt, but drifting more than 0.2 blocks does.
                    activeBars.remove(uuid);
                    player.sendMessage(ChatColor.RED + "Телепортация прервана — вы двинулись.");
                    player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1f, 0.7f);
                    cancel();
                    return;
                }

                counter[0] += 5;
                // Progress stays between 0 and 1 because the counter reaches exactly totalTicks on
                // its last step: 5/100 = 0.05 up to 100/100 = 1.0.
                bar.setProgress((double) counter[0] / totalTicks);

                if (counter[0] >= totalTicks) {
                    bar.removeAll();
                    activeBars.remove(uuid);

                    // Телепортируем игрока на точку дома
                    player.teleport(loc);
                    player.sendMessage(ChatColor.GREEN + "Вы телепортированы домой: " + ChatColor.GRAY + home.getName() + ".");

                    // Эффекты после телепорта
                    player.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.2f);
                    // loc.add moves the stored location itself one block up for the particle
                    // burst; because this runs after the teleport, the player still lands on the
                    // home point.
                    player.spawnParticle(Particle.END_ROD, loc.add(0, 1, 0), 50, 0.4, 0.6, 0.4);

                    // Cancelling here stops the timer so the teleport happens only once.
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    public static ShapedRecipe ReturnCrystalRecipe(JavaPlugin plugin){
        ItemStack item = createReturnCrystal();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "return_crystal");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, item);
        // A single-column shape: the reward item on top, an ender pearl in the middle and an
        // amethyst shard below, with the side columns left empty.
        recipe.shape(" R ", " E ", " A ");
        // ExactChoice requires an item matching the created reward item, not just one of the same
        // material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('E', Material.ENDER_PEARL);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        // Registers the recipe with the server under the plugin-namespaced key and also returns it
        // to the caller.
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
