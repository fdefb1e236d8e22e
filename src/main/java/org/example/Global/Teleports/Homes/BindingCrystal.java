/*
 * Turns a named amethyst shard into a home. A sneaking right-click on a block starts a timer that
 * fills a boss bar every 5 ticks for 100 ticks, and moving more than 0.2 blocks cancels it through
 * cancelBinding. When the bar fills, the crystal is consumed, the player's position at the click
 * is parked in pendingHomes and their UUID goes into awaitingName. Their next chat message becomes
 * the home name, which is checked on the main thread and stored through HomeStorage. bindingTasks
 * and activeBars exist only while the timer runs, and onPlayerQuit clears all four collections;
 * two static helpers register this crystal's recipe and the destroy crystal's recipe.
 */
package org.example.Global.Teleports.Homes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;

public class BindingCrystal implements Listener {

    private final Plugin plugin;

    /**
     * Presence of a player's task here is what blocks a second binding, and it is the handle that
     * cancelBinding and onPlayerQuit cancel.
     */
    private final Map<UUID, BukkitTask> bindingTasks = new HashMap<>(); // Анимация начала привязки
    /**
     * Kept per player so the bar can be hidden when binding stops early or the player leaves, not
     * only on completion.
     */
    private final Map<UUID, BossBar> activeBars = new HashMap<>();

    private final Map<UUID, Location> pendingHomes = new HashMap<>(); // Временные данные перед созданием дома
    /**
     * A concurrent set because the timer adds to it on the main thread while onPlayerChat removes
     * from it on the async chat thread.
     */
    private final Set<UUID> awaitingName = ConcurrentHashMap.newKeySet(); // Ожидаем ввода имени дома в чат

    public BindingCrystal(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds a fresh crystal whose display name is what onRightClickToBind matches; HIDE_ENCHANTS
     * keeps the Mending enchant out of the tooltip while the item still shows the enchanted glint.
     * Also used to refund the crystal when naming fails.
     */
    public static ItemStack createBindCrystal() {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Кристалл привязи.");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Он кажется вам знакомым. Как дом..",
                ChatColor.GOLD + "Используется для создания точки дома."
        ));

        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Starts a binding for a sneaking right-click on a block. The home position is fixed at the
     * click, not when the timer ends.
     */
    @EventHandler
    public void onRightClickToBind(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Привязка только по Shift + ПКМ по блоку с предметом в руке
        if (!player.isSneaking() || event.getAction() != Action.RIGHT_CLICK_BLOCK || item == null)
            return;

        // Проверка на тип кристалла и его название
        if (!item.getType().equals(Material.AMETHYST_SHARD)) return;
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;

        String displayName = item.getItemMeta().getDisplayName();
        // The display name must match exactly, including its leading gold colour code.
        if (!displayName.equals(ChatColor.GOLD + "Кристалл привязи.")) return;

        // Проверка что игрок уже не создаёт дом и не вводит имя
        if (bindingTasks.containsKey(player.getUniqueId()) || awaitingName.contains(player.getUniqueId())) {
            player.sendMessage("§cВы уже создаёте дом или ждёте имя.");
            return;
        }

        // Cloned so the saved home keeps the click position; the clicked block itself is never
        // used, only where the player stands.
        Location homeLocation = player.getLocation().clone();
        UUID uuid = player.getUniqueId();

        // ----------------- Создание BossBar -----------------
        BossBar bar = Bukkit.createBossBar("§6Привязка к дому...", BarColor.PURPLE, BarStyle.SOLID);
        bar.addPlayer(player);
        bar.setProgress(0);

        activeBars.put(uuid, bar);

        // ----------------- Звуки и эффекты -----------------
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1f);
        player.getWorld().spawnParticle(Particle.ENCHANTED_HIT,
                player.getLocation().add(0, 1, 0),
                50, 0.5, 0.5, 0.5);

        // ------------- Процесс привязки: прогресс растёт каждые 5 тиков до totalTicks
        long totalTicks = 100; // 5 секунд
        // A one-element array so the anonymous runnable can change the count, since captured
        // locals must be effectively final.
        long[] counter = new long[]{0};

        BukkitTask task = new BukkitRunnable() {

            // Taken when the runnable is built, just before scheduling, so it equals the click
            // position the movement check compares against.
            Location startLoc = player.getLocation();

            @Override
            public void run() {

                // ------------- Проверка на движение игрока во время привязки (сдвиг больше чем на 0.2 блока)
                if (player.getLocation().distance(startLoc) > 0.2) {
                    cancelBinding(player, "§cПривязка прервана — вы двинулись.");
                    return; // ---------------- После этого анимация сразу же полностью отключится.
                }

                // Each run adds 5 to match the 5-tick period: progress goes 0.05, 0.10, ... 1.0.
                // The first run happens at delay 0, so the 20th run, 95 ticks after the click,
                // reaches 100 and completes.
                counter[0] += 5;
                bar.setProgress((double) counter[0] / totalTicks);

                if (counter[0] >= totalTicks) {
                    // Timer state is cleared before naming starts, so the player no longer counts
                    // as binding and the quit handler has nothing to cancel.
                    bar.removeAll();
                    activeBars.remove(uuid);
                    bindingTasks.remove(uuid);

                    // ---------- Сохраняем временный дом и переводим игрока в ожидание ввода -------
                    pendingHomes.put(uuid, homeLocation);
                    awaitingName.add(uuid);

                    // Потерять кристалл (если его больше 1, то просто отнимается одна штука.)
                    if (item.getAmount() > 1) {
                        item.setAmount(item.getAmount() - 1);
                    } else {
                        player.getInventory().removeItem(item);
                    }

                    player.sendMessage("§aПривязка завершена! Введите в чат имя для дома:");

                    player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1f, 1.2f);
                    player.spawnParticle(Particle.TOTEM_OF_UNDYING,
                            player.getLocation().add(0, 1, 0),
                            40, 0.3, 0.3, 0.3);

                    // Stops the timer; without it the runnable would keep firing after completion.
                    cancel();
                }
            }

        }.runTaskTimer(plugin, 0, 5);

        bindingTasks.put(uuid, task);
    }

    /**
     * Stops an unfinished binding: cancels the timer and hides the bar if either is present, then
     * sends the message and failure effects. It leaves pendingHomes and awaitingName alone, since
     * those are filled only on completion.
     */
    private void cancelBinding(Player player, String message) {
        UUID uuid = player.getUniqueId();
        if (bindingTasks.containsKey(uuid)) {
            bindingTasks.get(uuid).cancel();
            bindingTasks.remove(uuid);
        }
        if (activeBars.containsKey(uuid)) {
            activeBars.get(uuid).removeAll();
            activeBars.remove(uuid);
        }

        player.sendMessage(message);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1f, 0.8f);
        player.spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 20, 0.3, 0.3, 0.3);
    }

    // -------------- Ловим ввод имени дома в чат ------------------
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // remove returns false for players not waiting for a name, so their chat passes untouched;
        // for a waiting player it also clears the flag.
        if (!awaitingName.remove(uuid)) return;

        // Cancelling keeps the chosen name out of public chat.
        event.setCancelled(true);
        String inputName = event.getMessage().trim();

        // Waiting ends on the first message, whatever it says. Each rejection below hands back a
        // fresh crystal, because the original was consumed when binding finished. The chat event
        // comes off the main thread, so the rest runs on it on the next tick.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Removed here so each completed binding produces at most one home; a null takes the
            // error branch and refunds a crystal.
            Location loc = pendingHomes.remove(uuid);

            if (loc == null) {
                player.sendMessage("§cПроизошла ошибка. Попробуйте снова.");
                // addItem returns what did not fit, and each leftover is dropped at the player's
                // feet so a full inventory still gets the refund.
                for (ItemStack leftover : player.getInventory().addItem(createBindCrystal()).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                return;
            }

            // --------- Проверка на длину название. -------------
            if (inputName.length() < 3 || inputName.length() > 20) {
                player.sendMessage("§cИмя дома должно быть от 3 до 20 символов.");
                // Возврат кристалла привязки если игрок ошибся с кол-вом символов
                for (ItemStack leftover : player.getInventory().addItem(createBindCrystal()).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                return;
            }

            // ----------- Если игрок уже имеет дом с таким же названием, возвращаем кристалл
            Map<String, HomeStorage.Home> homes = HomeStorage.getHomes(uuid);
            if (homes.containsKey(inputName)) {
                player.sendMessage("§cУ вас уже есть дом с таким именем. Выберите другое имя.");
                for (ItemStack leftover : player.getInventory().addItem(createBindCrystal()).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                return;
            }

            // ---------- Создание дома --------------
            HomeStorage.Home home = new HomeStorage.Home(
                    inputName,
                    loc.getWorld().getName(),
                    loc.getX(), loc.getY(), loc.getZ()
            );

            HomeStorage.addHome(uuid, home);
            // The new home becomes the selected one immediately.
            HomeStorage.setSelectedHome(uuid, inputName);

            player.sendMessage("§aДом '" + inputName + "' успешно создан и выбран!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
        });
    }

    // ------------ Сброс всех данных привязки, если игрок вышел с сервера

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        pendingHomes.remove(uuid);
        awaitingName.remove(uuid);
        if (bindingTasks.containsKey(uuid)) {
            bindingTasks.get(uuid).cancel();
            bindingTasks.remove(uuid);
        }
        if (activeBars.containsKey(uuid)) {
            activeBars.get(uuid).removeAll();
            activeBars.remove(uuid);
        }
    }

    /**
     * Registers and returns the crafting recipe. ExactChoice slots need items equal to the ones
     * built by those helpers, while the bed and the central amethyst shard match by material only.
     */
    public static ShapedRecipe BindCrystal(JavaPlugin plugin) {
        ItemStack item = BindingCrystal.createBindCrystal();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "bind_crystal");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, item);

        recipe.shape("FBF",
                     "RAR",
                     " D ");

        recipe.setIngredient('D', new RecipeChoice.ExactChoice(Souls.createDawnRemains()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createFlask()));
        recipe.setIngredient('B', Material.WHITE_BED);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);

        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * Shapeless: one exact dawn-remains item plus any amethyst shard gives the destroy crystal
     * built by HomesGUI.
     */
    public static ShapelessRecipe DestroyCrystal(JavaPlugin plugin) {
        ItemStack item = HomesGUI.createDestroyCrystal();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "destroy_crystal");
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, item);

        recipe.addIngredient(new RecipeChoice.ExactChoice(Souls.createDawnRemains()));
        recipe.addIngredient(Material.AMETHYST_SHARD);

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
