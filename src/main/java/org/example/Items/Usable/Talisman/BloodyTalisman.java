/*
 * Defines a talisman with one cooldown per player. createSacrificeTalisman builds a ghast tear
 * tagged with a persistent marker, and BloodyTalismanRecipe registers the shaped recipe that
 * yields it. onCraft blanks that result for players outside the DEATH faction or failing the level
 * check. Sneak-right-clicking a tagged tear in onUse starts a 600-second cooldown and a 30-second
 * active window shown on a boss bar. While a player's UUID is in activePlayers, tryDropCustomItem
 * gives each of their kills a chance to add a Blood item to the drops.
 */
package org.example.Items.Usable.Talisman;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.Blood;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class BloodyTalisman implements Listener {
    /**
     * Activation time in epoch milliseconds per player. Entries are overwritten on each activation
     * and not removed here, so the cooldown is measured from the last use.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Players whose active window is running. tryDropCustomItem reads it, and the timer started in
     * onUse removes the entry when the window ends.
     */
    private final Set<UUID> activePlayers = new HashSet<>();
    /**
     * One boss bar per active player, dropped together with the activePlayers entry when the timer
     * ends.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();
    private static final int COOLDOWN_SECONDS = 600;
    private static final int ACTIVE_SECONDS = 30;
    /**
     * Compared against Math.random(), so about one kill in twenty by an active player drops Blood.
     */
    private static final double DROP_CHANCE = 0.05;

    public static ItemStack createSacrificeTalisman() {
        ItemStack item = new ItemStack(Material.GHAST_TEAR);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(ChatColor.DARK_RED + "Талисман Кровопролития");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Позволяет временно ощутить жуткую жажду крови.",
                ChatColor.GRAY + "Один заряд.",
                ChatColor.GOLD + "Талисман."
        ));
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS,ItemFlag.HIDE_ATTRIBUTES);

        // onUse and isBloodTal test only whether this key is present, not its value, so the key
        // name must match in every place it is built.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_talisman");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        ItemStack item = e.getItem();

        if (item == null || item.getType() != Material.GHAST_TEAR || !item.hasItemMeta()) return;
        // Matching on the action name lets both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK through
        // while ignoring left clicks and physical actions.
        if (!e.getAction().toString().contains("RIGHT_CLICK")) return;
        if (!player.isSneaking()) return;

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_talisman");
        if (!item.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.BYTE)) return;

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();

        // Example: a use 100 s ago gives a difference of 100000 ms, under 600000, so secondsLeft
        // is (600000 - 100000) / 1000 = 500, rounded down by integer division.
        if (cooldowns.containsKey(uuid) && (now - cooldowns.get(uuid)) < COOLDOWN_SECONDS * 1000) {
            long secondsLeft = (COOLDOWN_SECONDS * 1000 - (now - cooldowns.get(uuid))) / 1000;
            player.sendMessage("§cТалисман восстановится через " + secondsLeft + " сек.");
            return;
        }

        // The cooldown starts at activation, not when the active window ends.
        cooldowns.put(uuid, now);
        activePlayers.add(uuid);
        player.sendMessage("§cВы активировали Талисман Жертвоприношения!");
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);

        BossBar bossBar = Bukkit.createBossBar(
                "§cЖажда крови", BarColor.RED, BarStyle.SOLID, new BarFlag[0]
        );
        bossBar.addPlayer(player);
        bossBar.setProgress(1.0);
        bossBars.put(uuid, bossBar);

        // Runs at once and then every 20 ticks. At timeLeft 30 the bar is full, then it shows
        // 29/30 down to 0/30. The window closes on the 31st run, when timeLeft drops below zero,
        // about 30 seconds after activation.
        new BukkitRunnable() {
            int timeLeft = ACTIVE_SECONDS;

            public void run() {
                // If the UUID was removed from activePlayers before the timer finished, the bar is
                // torn down without the fade message.
                if (!activePlayers.contains(uuid)) {
                    bossBar.removeAll();
                    bossBars.remove(uuid);
                    cancel();
                    return;
                }

                bossBar.setProgress(timeLeft / (double) ACTIVE_SECONDS);
                timeLeft--;

                if (timeLeft < 0) {
                    activePlayers.remove(uuid);
                    bossBar.removeAll();
                    bossBars.remove(uuid);
                    player.sendMessage("§7Жажда крови утихает...");
                    cancel();
                }
            }
        }.runTaskTimer(Main.getInstance(), 0, 20);
    }

    @EventHandler
    public void onMobDeath(EntityDeathEvent e) {
        tryDropCustomItem(e);
    }

    public void tryDropCustomItem(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        if (killer == null) return;

        UUID uuid = killer.getUniqueId();
        if (!activePlayers.contains(uuid)) return;

        if (Math.random() < DROP_CHANCE) {
            ItemStack reward = Blood.createBlood();
            e.getDrops().add(reward); // Добавляем в дроп
        }
    }

    /**
     * Registers the recipe with the server and returns it. The result is a fresh talisman carrying
     * the marker; B, R and S require exact matches of the custom items, while T accepts any ghast
     * tear.
     */
    public static ShapedRecipe BloodyTalismanRecipe(JavaPlugin p) {
        ItemStack result = createSacrificeTalisman();
        NamespacedKey key = new NamespacedKey(p, "sacrifice_talisman");
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(
                " S ",
                "RTR",
                "BBB"
        );
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createBlood()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(EmptyAmulets.createGoldAmulet()));
        recipe.setIngredient('T', Material.GHAST_TEAR);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    public boolean isBloodTal( ItemStack item) {
        if (item == null || item.getType() != Material.GHAST_TEAR) {
            return false;
        }

        if (!item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_talisman");

        return meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent e){
        ItemStack result = e.getInventory().getResult();
        // Only a result carrying the talisman marker is checked, so other crafts pass through
        // untouched.
        if(!(isBloodTal(result))){
            return;
        }

        Player p = (Player) e.getView().getPlayer();

        // The crafter needs both the DEATH faction and a true hasLevel(p, 6); failing either
        // empties the output slot.
        if(Levels.getInstance().getFaction(p) != Levels.Faction.DEATH || !Main.getInstance().hasLevel(p,6)){
            e.getInventory().setResult(null);
        }



    }
}
