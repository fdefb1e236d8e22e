/*
 * Turns one configured magma block into an altar that players use by sneaking and right-clicking
 * it with the main hand. An empty hand triggers a self-sacrifice, limited by a 12-hour cooldown
 * stored as a timestamp in a per-player YAML file. A fuel item in hand is consumed for random
 * reward items instead. Rewards come from SacrificeMaterials, and DEATH-faction players also gain
 * experience through the level manager. Breaking the altar block is cancelled. The altar position
 * is read from the plugin config once, in the constructor, and both event handlers compare clicked
 * or broken blocks against it.
 */
package org.example.Global.Eclipse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class EclipseInteract implements Listener {

    /**
     * Static and assigned by the constructor, so every instance shares it; the scheduler calls,
     * the logger and getPlayerDataFile all depend on it being set first.
     */
    static Plugin plugin;

    private Location eclipseLocation;
    /**
     * Shared by giveSacrificeReward; attemptSoloSacr creates its own Random instead.
     */
    private static final Random random = new Random();

    /**
     * Materials accepted as offerings; each one has a matching case in the switch in
     * attemptItemSacr.
     */
    private static final List<Material> fuelList = Arrays.asList(
            Material.COAL, Material.BLAZE_ROD, Material.COAL_BLOCK, Material.NETHERITE_SCRAP, Material.CAKE
    );

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long COOLDOWN_DURATION = 12 * 60 * 60 * 1000; // 12 часов в миллисекундах

    public EclipseInteract(JavaPlugin javaPlugin){
        plugin = javaPlugin;

        loadEclipseLocation();
    }

    /**
     * Missing coordinate keys read as 0 from getInt. Location.equals compares world and
     * coordinates, and block locations have whole-number coordinates, so only the exact configured
     * block matches.
     */
    public void loadEclipseLocation() {
        FileConfiguration config = plugin.getConfig();

        String worldName = config.getString("eclipse.world");
        // Read once at construction. If no altar is set yet or its world isn't loaded, the location
        // has no world and never equals a clicked block.
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        int x = config.getInt("eclipse.x");
        int y = config.getInt("eclipse.y");
        int z = config.getInt("eclipse.z");
        eclipseLocation = new Location(world, x, y, z);
    }

    /**
     * Matches by material alone, so any stack size of a listed item counts.
     */
    private boolean isFuel(ItemStack item) {
        return fuelList.contains(item.getType());
    }

    /**
     * The guards run in order: sneaking, right-click on a block, then main hand only. The hand
     * check stops the handler from acting twice when the event also fires for the off hand.
     * RIGHT_CLICK_BLOCK guarantees getClickedBlock is non-null. Only the empty-hand path checks
     * the cooldown; item offerings can be repeated freely.
     */
    @EventHandler
    public void onRightClickWithEclipse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()){
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK){
            return;
        }
        if (event.getHand() != EquipmentSlot.HAND){
            return;
        }

        if (event.getClickedBlock().getType() == Material.MAGMA_BLOCK) {
            Location clicked = event.getClickedBlock().getLocation();
            if (!clicked.equals(eclipseLocation)){return;} // проверка блока
            // getItemInHand reads the main-hand item, whose type is AIR when the hand is empty.
            if (player.getItemInHand().getType() == Material.AIR) {
                if (hasCooldown(player)) {
                    player.sendMessage(ChatColor.RED + "Вы не можете принести себя в жертву еще. Следующая попытка через: " + getRemainingCooldown(player));
                    return;
                }
                attemptSoloSacr(player);
            } else if (isFuel(player.getItemInHand())) {
                attemptItemSacr(player, player.getItemInHand());
            } else {
                player.sendMessage(ChatColor.RED + "Затмение вас осуждает.");
            }
        }
    }

    /**
     * Cancelling the event keeps the altar in place; 240 fire ticks is 12 seconds at 20 ticks per
     * second.
     */
    @EventHandler
    public void onTryBreakEclipse(BlockBreakEvent event){
        Player player = event.getPlayer();
        if(!event.getBlock().getType().equals(Material.MAGMA_BLOCK)) {return;}
        if (!event.getBlock().getLocation().equals(eclipseLocation)) {return;} // проверка блока
        event.setCancelled(true);
        player.sendMessage(ChatColor.DARK_RED + "Вы не способны убить божество.");
        player.setFireTicks(240);
    }

    /**
     * The cooldown is stored before the roll, so even the failed outcome uses up the 12 hours.
     */
    private void attemptSoloSacr(Player player) {
        setCooldown(player);
        Random random = new Random();
        // With 100 equally likely values, 0–19 is a 20% failure, 20–80 is a 61% normal sacrifice
        // and 81–99 is a 19% heavy sacrifice.
        int outcome = random.nextInt(100); // 0 to 99

        if (outcome < 20) { // 0-19
            // A delay of 0 still runs the message on a later server tick, and the second message
            // follows 40 ticks after that.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.sendMessage(ChatColor.RED + "Затмение отворачивается от вас.");
            }, 0L); //0 секунд
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.sendMessage(ChatColor.GRAY + "Попытка жертвы не удалась. Попробуйте позже.");
            }, 40L); // 2 секунды (40 тиков)
        } else if (outcome > 80) { // 81-99
            // 12 × 60 × 10 = 7,200 ticks, about 6 minutes at 20 ticks per second; amplifier 1 is
            // Slowness II. The effects are ambient with particles hidden.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 12 * 60 * 10, 1, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 12 * 60 * 10, 0, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 12 * 60 * 10, 0, true, false));
            Main.getInstance().getSanitySystem().onSacrifice(player);
            // DEATH-faction players get the larger payout here: 12–16 reward items and 250
            // experience, against 6–8 items and 100 experience in the normal outcome.
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                UUID uuid = player.getUniqueId();
                giveSacrificeReward(player, 12, 16);
                Levels.applyDeathSacr(player);
                Main.getInstance().getLevelManager().addExperience(uuid, 250);
                LevelUp levelUp = new LevelUp(Main.getInstance());
                levelUp.showXpGainBar(player, 250);
                Main.getInstance().updateTabName(player);
            }
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "pray");
            player.sendMessage(ChatColor.RED + "Затмение с жадностью поглощает вашу жертву... И ваши жизненные силы.");
        } else { // средний результат (20-80)
            // 4 × 60 × 10 = 2,400 ticks, about 2 minutes, both at the lowest amplifier.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 4 * 60 * 10, 0, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 4 * 60 * 10, 0, true, false));
            Main.getInstance().getSanitySystem().onSacrifice(player);
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                UUID uuid = player.getUniqueId();
                giveSacrificeReward(player, 6, 8);
                Levels.applyDeathSacr(player);
                Main.getInstance().getLevelManager().addExperience(uuid, 100);
                LevelUp levelUp = new LevelUp(Main.getInstance());
                levelUp.showXpGainBar(player, 100);
                Main.getInstance().updateTabName(player);
            }
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "pray");
            player.sendMessage(ChatColor.RED + "Затмение принимает вашу жертву.");
        }


    }

    /**
     * Static, because it uses only Main.getInstance and the shared random. One item is removed
     * from the held stack before the switch runs; an amount of 0 empties the slot. Every fuel
     * grants the "pray" advancement.
     */
    private static void attemptItemSacr(Player player, ItemStack item) {
        Material type = item.getType();

        item.setAmount(item.getAmount() - 1);
        Main.getInstance().getAdvancementManager().grantAdvancement(player, "pray");
        player.sendMessage(ChatColor.GOLD + "Затмение приняло вашу жертву!");
        // The four burnable fuels differ only in reward range; each gives DEATH players 10
        // experience and adds 5 sanity. CAKE instead gives one easter-egg item and its own
        // advancement, with no sanity or experience.
        switch (type) {
            case COAL:
                giveSacrificeReward(player, 1, 2);
                if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                    UUID uuid = player.getUniqueId();
                    Main.getInstance().getLevelManager().addExperience(uuid, 10);
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);
                    Main.getInstance().updateTabName(player);
                }
                Main.getInstance().getSanitySystem().addSanity(player, 5);

                break;
            case COAL_BLOCK:
                giveSacrificeReward(player, 3, 6);
                if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                    UUID uuid = player.getUniqueId();
                    Main.getInstance().getLevelManager().addExperience(uuid, 10);
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);
                    Main.getInstance().updateTabName(player);
                }
                Main.getInstance().getSanitySystem().addSanity(player, 5);

                break;
            case BLAZE_ROD:
                giveSacrificeReward(player, 4, 8);
                if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                    UUID uuid = player.getUniqueId();
                    Main.getInstance().getLevelManager().addExperience(uuid, 10);
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);
                    Main.getInstance().updateTabName(player);
                }
                Main.getInstance().getSanitySystem().addSanity(player, 5);

                break;
            case NETHERITE_SCRAP:
                giveSacrificeReward(player, 6, 12);
                if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                    UUID uuid = player.getUniqueId();
                    Main.getInstance().getLevelManager().addExperience(uuid, 10);
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);
                    Main.getInstance().updateTabName(player);
                }
                Main.getInstance().getSanitySystem().addSanity(player, 5);
                break;
            case CAKE:
                ItemStack rewardItem = SacrificeMaterials.createEasterEgg();
                // addItem returns the stacks that did not fit, and these are dropped at the
                // player's position so nothing is lost when the inventory is full.
                for (ItemStack leftover : player.getInventory().addItem(rewardItem).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "easter_egg");
                break;
        }
    }

    /**
     * The count is uniform over the inclusive range: for (3, 6), nextInt(4) gives 0–3, plus 3
     * gives 3–6. maxItems must be at least minItems, or nextInt throws IllegalArgumentException.
     * Each item is created and inserted separately, with any overflow dropped.
     */
    private static void giveSacrificeReward(Player player, int minItems, int maxItems) {
        int itemCount = random.nextInt(maxItems - minItems + 1) + minItems;

        for (int i = 0; i < itemCount; i++) {
            ItemStack rewardItem = SacrificeMaterials.createRewardItem();
            for (ItemStack leftover : player.getInventory().addItem(rewardItem).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }

    /**
     * A stored time of 0 means no sacrifice is on record, so there is no cooldown.
     */
    private boolean hasCooldown(Player player) {
        long lastSacrifice = getLastSacrificeTime(player);
        if (lastSacrifice == 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastSacrifice < COOLDOWN_DURATION);
    }

    /**
     * Loading the existing file first keeps any other keys it holds. If saving fails, only a
     * warning is logged, and the timestamp is not persisted for the next check.
     */
    private void setCooldown(Player player) {
        File playerDataFile = getPlayerDataFile(player.getUniqueId());
        FileConfiguration playerData = YamlConfiguration.loadConfiguration(playerDataFile);

        playerData.set("last_sacrifice_time", System.currentTimeMillis());
        try {
            playerData.save(playerDataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Не удалось сохранить данные игрока: " + player.getName());
        }
    }

    /**
     * Returns 0 both when the file is missing and when the key is absent.
     */
    private long getLastSacrificeTime(Player player) {
        File playerDataFile = getPlayerDataFile(player.getUniqueId());
        if (!playerDataFile.exists()) {
            return 0; // Возвращаем 0, если файл не существует
        }

        FileConfiguration playerData = YamlConfiguration.loadConfiguration(playerDataFile);
        return playerData.getLong("last_sacrifice_time", 0);
    }

    /**
     * Remaining time is the duration minus the elapsed time; the caller reaches this only after
     * hasCooldown returned true, so the result is positive.
     */
    private String getRemainingCooldown(Player player) {
        long lastSacrifice = getLastSacrificeTime(player);
        long currentTime = System.currentTimeMillis();
        long remainingTime = COOLDOWN_DURATION - (currentTime - lastSacrifice);
        return formatTime(remainingTime);
    }

    /**
     * Seconds are truncated. For example, 5,430,000 ms gives 1 hour with 1,830,000 ms left over,
     * which is 30 minutes, shown as "01ч 30м".
     */
    private String formatTime(long milliseconds) {
        long hours = milliseconds / (60 * 60 * 1000);
        long minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);
        return String.format("%02dч %02dм", hours, minutes);
    }

    /**
     * Creates the playerdata directory as a side effect on first use; each player gets one file
     * named by UUID.
     */
    private File getPlayerDataFile(UUID playerId) {
        File playerDataDir = new File(plugin.getDataFolder(), "playerdata");
        if (!playerDataDir.exists()) {
            playerDataDir.mkdirs(); // Создаем директорию, если ее нет
        }
        return new File(playerDataDir, playerId.toString() + ".yml");
    }
}
