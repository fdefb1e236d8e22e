/*
 * Lets a player holding a marked echo shard inspect or wipe every home within 5 blocks of where
 * they stand. A plain right-click lists each nearby home with its owner, found by scanning
 * HomeStorage.homesMap for the map that holds it. A sneaking right-click runs a once-per-second
 * effect loop over the homes found at the click, then removes them from their owners, consumes one
 * shard and frees the player for another use. pendingRemoval allows one removal countdown per
 * player at a time.
 */
package org.example.Global.Teleports.Homes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class Destroyer implements Listener {

    /**
     * Players with a removal countdown running; an entry is added when it starts and removed when
     * the homes are deleted.
     */
    private final Set<UUID> pendingRemoval = new HashSet<>();

    /**
     * Carries no enchant or special name check; isDetector recognises it by its second lore line.
     */
    public static ItemStack createDetector() {
        ItemStack detector = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = detector.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Разрушитель");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Держа это в руке, вы ощущаете любую чужую энергию",
                ChatColor.GOLD + "Позволяет удалить дома вокруг (единожды)."
        ));
        detector.setItemMeta(meta);
        return detector;
    }

    /**
     * Needs an echo shard whose lore contains that exact gold line. Renaming the item does not
     * matter, but changing that lore line does.
     */
    public static boolean isDetector(ItemStack item) {
        if (item == null || item.getType() != Material.ECHO_SHARD || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta.hasLore() && meta.getLore().contains(ChatColor.GOLD + "Позволяет удалить дома вокруг (единожды).");
    }

    /**
     * Handles right-clicks in air and on blocks alike, and cancels the event so the interaction
     * goes no further once the shard is recognised.
     */
    @EventHandler
    public void onDetectorUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        ItemStack item = event.getItem();
        if (!isDetector(item)) return;

        event.setCancelled(true);

        Player player = event.getPlayer();
        Location center = player.getLocation();
        int radius = 5; // Радиус 5 блоков

        // Found once at the click and reused by the countdown, so the homes removed are the ones
        // listed now.
        List<HomeStorage.Home> homes = HomeStorage.getHomesInRadius(center, radius);

        if (player.isSneaking()) {
            // ---- ШИФТ + ПКМ — УДАЛИТЬ ДОМА ----
            if (homes.isEmpty()) {
                player.sendMessage(ChatColor.RED + "В радиусе " + radius + " блоков нет домов!");
                return;
            }
            // Set.add returns false when a countdown is already pending, so repeated sneak-clicks
            // during it do nothing.
            if (!pendingRemoval.add(player.getUniqueId())) {
                return;
            }

            new BukkitRunnable() {
                int iteration = 0;
                final int totalIterations = 3;

                @Override
                public void run() {
                    // iteration is 0, 1 and 2 at 0, 20 and 40 ticks for effects; the fourth run,
                    // 60 ticks after the click, sees 3 and performs the removal.
                    if (iteration >= totalIterations) {
                        // Удаляем все найденные дома
                        homes.forEach(home -> {
                            // Находим UUID владельца дома
                            UUID ownerUUID = HomeStorage.homesMap.entrySet().stream()
                                    .filter(e -> e.getValue().containsValue(home))
                                    .findFirst()
                                    .map(Map.Entry::getKey)
                                    .orElse(null);

                            // The owner is the player whose homes hold this very home, looked up
                            // just before removal.
                            HomeStorage.removeHome(ownerUUID, home.getName());
                        });

                        // Уменьшаем кол-во детектора или удаляем его из инвентаря игрока.
                        if (item.getAmount() > 1) {
                            item.setAmount(item.getAmount() - 1);
                        } else {
                            player.getInventory().removeItem(item);
                        }

                        player.sendMessage(ChatColor.RED + "Дома уничтожены! Разрушитель иссяк.");
                        pendingRemoval.remove(player.getUniqueId());
                        cancel();
                        return;
                    }

                    // ---- Вспомогательные эффекты ----
                    homes.forEach(home -> {
                        // A home whose location comes back null gets no effects but is still in
                        // the list that is removed.
                        Location loc = home.getLocation(Bukkit.getPluginManager().getPlugin("Eclipse"));
                        if (loc != null) {
                            // Дым
                            player.spawnParticle(Particle.LARGE_SMOKE, loc, 15, 0.5, 0.5, 0.5, 0.1);
                            // Пепел
                            player.spawnParticle(Particle.ASH, loc, 10, 0.3, 0.3, 0.3);
                            // Звуки разрушения
                            player.playSound(loc, Sound.BLOCK_SCULK_CATALYST_BLOOM, 0.8f, 0.5f);
                            // The third effect pass adds a glow and a teleport sound to mark the
                            // last second before removal.
                            if (iteration == 2) {
                                player.spawnParticle(Particle.GLOW, loc, 1);
                                player.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.2f);
                            }
                        }
                    });

                    iteration++;
                }
            }.runTaskTimer(Main.getInstance(), 0, 20); // Каждую секунду

        } else {
            // ---- Обычный ПКМ — ПРОСТО ПОКАЗАТЬ ДОМА ----
            if (homes.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "Домов в радиусе " + radius + " блоков не найдено.");
                return;
            }
            player.sendMessage(ChatColor.GOLD + "Найдено домов: " + homes.size());
            homes.forEach(home -> {
                String ownerName = "Неизвестно";
                // The owner is the player whose homes hold this very home; with no match the name
                // stays "Неизвестно".
                for (Map.Entry<UUID, Map<String, HomeStorage.Home>> entry : HomeStorage.homesMap.entrySet()) {
                    if (entry.getValue().containsValue(home)) {
                        ownerName = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                        break;
                    }
                }
                player.sendMessage(ChatColor.GRAY + "- " + home.getName() + " (Владелец: " + ownerName + ")");
            });
        }
    }

    /**
     * Registers and returns the detector recipe: the soul and reward items must match exactly,
     * while end crystals and observers match by material.
     */
    public static ShapedRecipe DetectorCrystal(JavaPlugin plugin) {
        ItemStack item = Destroyer.createDetector();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "detector_crystal");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, item);

        recipe.shape("EOE",
                     "BCB",
                     "EOE");

        recipe.setIngredient('C', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('E', Material.END_CRYSTAL);
        recipe.setIngredient('O', Material.OBSERVER);
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()){});

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
