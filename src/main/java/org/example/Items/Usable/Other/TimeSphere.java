/*
 * Listens for right-clicks with a clock whose display name matches one of two sphere names, and
 * flips the world between day and night. The ordinary sphere has a 2-second click delay per
 * player, a 5% chance to unlock the infinite sphere's recipe and a 50% chance to lose one item.
 * The infinite sphere is never consumed here and uses a one-hour cooldown per player instead. Both
 * maps of per-player times are static, so they are shared by all listener instances and live only
 * in memory. registerRecipes adds both shaped recipes, and the infinite recipe uses the same key
 * that the ordinary sphere unlocks.
 */
package org.example.Items.Usable.Other;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class TimeSphere implements Listener {

    /**
     * Holds the time in milliseconds of each player's last successful infinite-sphere use; entries
     * are overwritten, never removed.
     */
    private static final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long COOLDOWN_MILLIS = 3600000L;

    /**
     * The listener compares against this full coloured string, ignoring case, so the colour prefix
     * must match as well; the item factories use the same constants, so crafted items always
     * match.
     */
    private static final String NORMAL_SPHERE_NAME = String.valueOf(ChatColor.AQUA) + "Сфера времени";
    private static final String INFINITE_SPHERE_NAME = String.valueOf(ChatColor.BLUE) + "Бесконечная сфера времени.";

    /**
     * Holds the time of each player's last accepted ordinary-sphere click; rejected clicks do not
     * update it.
     */
    private static final HashMap<UUID, Long> clickDelays = new HashMap<>();
    private static final long CLICK_DELAY = 2000;

    @EventHandler
    public void onUseItem(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical actions fall through here.
        if (!(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) return;

        Player player = event.getPlayer();
        World world = player.getWorld();
        // The main-hand item is read whatever hand fired the event, and the ordinary branch has no
        // hand check, so an off-hand event arriving within 2 s of the main-hand one is absorbed by
        // the click delay.
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        // A clock with a matching name but no lore does nothing.
        if (meta == null || !meta.hasDisplayName() || !meta.hasLore()) return;

        String displayName = meta.getDisplayName();

        if (displayName.equalsIgnoreCase(NORMAL_SPHERE_NAME)) {
            long now = System.currentTimeMillis();
            UUID uuid = player.getUniqueId();

            // Example: an accepted click at 10,000 ms and the next at 11,500 ms gives 1,500 <
            // 2,000, so it returns without restamping, and the delay keeps counting from 10,000.
            if (clickDelays.containsKey(uuid)) {
                long lastClick = clickDelays.get(uuid);
                if (now - lastClick < CLICK_DELAY) return;
            }
            // Stamped before the effects run, so the rolls below cannot be triggered again within
            // 2 s.
            clickDelays.put(uuid, now);

            changeTimeOfDay(world, player);
            Bukkit.broadcastMessage(ChatColor.GOLD + player.getName() + " дотронулся до сферы времени. Светило начало движение.");

            // This roll is independent of the break roll below, so a click can unlock the recipe
            // and also break the sphere.
            if (Math.random() <= 0.05) {
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "infinite_daytime_sphere"));
                player.sendMessage(String.valueOf(ChatColor.GREEN) + "Вы чувствуете, как время становится вам подвластно!");
                player.sendMessage(String.valueOf(ChatColor.GRAY) + "Вы открыли рецепт бесконечной сферы времени.");
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1f);
            }

            // About half of all uses lose one sphere from the held stack after the time has
            // already changed.
            if (Math.random() < 0.50) {
                player.sendMessage(String.valueOf(ChatColor.DARK_RED) + "Часы развалились.");
                player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 0.5f);
                item.setAmount(item.getAmount() - 1);
            }

        } else if (displayName.equalsIgnoreCase(INFINITE_SPHERE_NAME)) {
            // Only the main-hand event runs the infinite sphere, so one right-click is handled
            // once.
            if (event.getHand() == EquipmentSlot.OFF_HAND) return;
            useInfiniteTimeSphere(player, world);
        }
    }

    /**
     * Refuses with a remaining-time message while the cooldown runs. Otherwise it flips the time,
     * broadcasts and then records the use.
     */
    private void useInfiniteTimeSphere(Player player, World world) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();

        if (cooldowns.containsKey(uuid)) {
            long lastUse = cooldowns.get(uuid);
            // Example: last use at 1,000,000 and now 1,600,000 gives 600,000 elapsed, so timeLeft
            // is 3,000,000 ms; that is 0 hours and 50 minutes.
            long timeLeft = COOLDOWN_MILLIS - (now - lastUse);

            if (timeLeft > 0) {
                // Integer division truncates, so 59 seconds left shows as 0 minutes.
                long hoursLeft = timeLeft / (1000 * 60 * 60);
                long minutesLeft = (timeLeft / (1000 * 60)) % 60;

                StringBuilder message = new StringBuilder(String.valueOf(ChatColor.RED) + "Сфера перезаряжается. Подождите ещё ");
                if (hoursLeft > 0) {
                    message.append(hoursLeft).append(" ч ");
                }
                // Minutes appear when nonzero or when there are no hours, so under one hour the
                // message always has a minute figure, such as "50 мин." or "0 мин.".
                if (minutesLeft > 0 || hoursLeft == 0) {
                    message.append(minutesLeft).append(" мин");
                }
                message.append(".");
                player.sendMessage(message.toString());
                return;
            }
        }

        changeTimeOfDay(world, player);
        Bukkit.broadcastMessage(ChatColor.GOLD + player.getName() + " дотронулся до сферы времени. Светило начало движение.");
        // The cooldown is stamped only on success, so refused attempts do not push it back.
        cooldowns.put(uuid, now);
    }

    /**
     * World time runs from 0 to 23999 ticks. Below 12000 counts as day and jumps to 13000 (night);
     * anything else jumps to 0. Example: 11999 goes to 13000, and 12000 goes to 0.
     */
    private void changeTimeOfDay(World world, Player player) {
        long time = world.getTime();
        if (time < 12000) {
            world.setTime(13000);
            player.sendMessage(String.valueOf(ChatColor.GOLD) + "Время изменено на ночь.");
        } else {
            world.setTime(0);
            player.sendMessage(String.valueOf(ChatColor.GOLD) + "Время изменено на день.");
        }
    }

    /**
     * Only the type "daytime", in any case, gets the sphere name and lore; any other type, or null
     * meta, returns a plain clock that the listener ignores.
     */
    public static ItemStack createTimeItem(String type) {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();

        if (meta != null && type.equalsIgnoreCase("daytime")) {
            meta.setDisplayName(NORMAL_SPHERE_NAME);
            meta.setLore(Arrays.asList(
                    String.valueOf(ChatColor.GRAY) + "Луна и солнце в часах выглядят как... Затмение.",
                    String.valueOf(ChatColor.GOLD) + "Используйте, чтобы сменить день и ночь."
            ));
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Builds the infinite sphere, which the listener tells apart from the ordinary one only by its
     * display name.
     */
    public static ItemStack createRechargeableDaySphere() {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(INFINITE_SPHERE_NAME);
            meta.setLore(Arrays.asList(
                    String.valueOf(ChatColor.GRAY) + "Более могущественная, чем обычно.",
                    String.valueOf(ChatColor.GOLD) + "Используйте, чтобы сменить день и ночь."
            ));
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Registers the ordinary sphere under key "daytime_sphere" with a crafted result from
     * createTimeItem, so the name matches the listener.
     */
    private static void registerDaySphereRecipe(JavaPlugin plugin) {
        ItemStack sphere = createTimeItem("daytime");
        NamespacedKey key = new NamespacedKey(plugin, "daytime_sphere");

        ShapedRecipe recipe = new ShapedRecipe(key, sphere);
        // Gold ingots fill both side columns, with a sunflower top centre, a clock in the middle
        // and a phantom membrane bottom centre.
        recipe.shape("GSG", "GCG", "GMG");

        recipe.setIngredient('S', Material.SUNFLOWER);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('C', Material.CLOCK);
        recipe.setIngredient('M', Material.PHANTOM_MEMBRANE);

        Bukkit.addRecipe(recipe);
    }

    private static void registerInDaySphereRecipe(JavaPlugin plugin) {
        ItemStack sphere = createRechargeableDaySphere();
        // This key is the one discovered for players on the 5% roll in onUseItem.
        NamespacedKey key = new NamespacedKey(plugin, "infinite_daytime_sphere");

        ShapedRecipe recipe = new ShapedRecipe(key, sphere);
        // Netherite scrap in the corners, magma cream top centre, clocks at both sides, a nether
        // star in the middle and an echo shard bottom centre.
        recipe.shape("NMN", "CSC", "NEN");

        recipe.setIngredient('N', Material.NETHERITE_SCRAP);
        recipe.setIngredient('M', Material.MAGMA_CREAM);
        recipe.setIngredient('C', Material.CLOCK);
        recipe.setIngredient('E', Material.ECHO_SHARD);
        recipe.setIngredient('S', Material.NETHER_STAR);

        Bukkit.addRecipe(recipe);
    }

    /**
     * Adds both recipes; each result comes from this class's factories, so crafted spheres carry
     * the names the listener checks.
     */
    public static void registerRecipes(JavaPlugin plugin) {
        registerDaySphereRecipe(plugin);
        registerInDaySphereRecipe(plugin);
    }
}
