/*
 * Rolls random mini-boss summons from four Bukkit events: breaking a log, eating rotten flesh, an
 * unnamed skeleton spawning while the darkness event runs, and a long-sleepless player moving
 * outdoors at night. Each handler first checks its own conditions, such as worn accessories,
 * world, time of day, open sky or cooldown, and only then draws from random. Events that fail a
 * check therefore cost no roll. Every spawn goes through the shared summonInstance. The only state
 * kept between calls is the necromancer cooldown timestamp, which getTimeUntilNextNekromant also
 * reads.
 */
package org.example.Global.Events.BossSummonEvents;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.EntDefender;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.RatDefender;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Mobs.WerewolfClaw;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

/**
 * Listener that rolls random mini-boss summons from log breaking, eating rotten flesh, skeleton
 * spawns and night walking. Every summon goes through summonInstance.
 */
public class SummonEvent implements Listener {

    /**
     * Constructing this also makes it the static SummonInstance returned by getSummonInstance,
     * replacing any one built earlier.
     */
    private SummonInstance summonInstance = new SummonInstance(Main.getInstance());
    private final Random random = new Random();

    /**
     * Wall-clock milliseconds of the last necromancer summon. Starting at 0 lets the first
     * cooldown check pass at once. It belongs to this listener object, not to the class.
     */
    private long lastNekromantSummonTime = 0;
    /**
     * Thirty minutes in milliseconds (1,800,000 / 60,000 = 30).
     */
    private static final long NEKROMANT_COOLDOWN = 1800000L;

    /**
     * Only these eight plain log materials match; any other material, including stripped logs and
     * wood blocks, falls to default and returns false.
     */
    private boolean isWood(Material material) {
        switch (material) {
            case OAK_LOG:
            case SPRUCE_LOG:
            case BIRCH_LOG:
            case JUNGLE_LOG:
            case ACACIA_LOG:
            case DARK_OAK_LOG:
            case MANGROVE_LOG:
            case CHERRY_LOG:
                return true;
            default:
                return false;
        }
    }

    @EventHandler
    private void onWoodBreak(BlockBreakEvent event){
        Player player = event.getPlayer();
        Block block = event.getBlock();
        if (isWood(block.getType())){
            EntDefender entDefender = new EntDefender(Main.getInstance(), new BeltItem(Main.getInstance()));
            // A player with the ent accessory active gets no roll at all.
            if (entDefender.isEntDefenderActive(player))return;
            // Half a percent per log, and one in ten of those hits becomes the possessed form, so
            // each log broken gives about 0.05% possessed ent and 0.45% plain ent.
            if (random.nextDouble() <= 0.005) {
                if (random.nextDouble() <= 0.1) {
                    summonInstance.summonPossessedEnt(player.getLocation());
                    player.sendMessage(ChatColor.DARK_GREEN+"Энт пришёл мстить за своих собратьев!");
                    // Returning here keeps the plain ent from spawning as well.
                    return;
                }
                summonInstance.summonEnt(player.getLocation());
                player.sendMessage(ChatColor.DARK_GREEN+"Энт пришёл мстить за своих собратьев!");
            }
        }
    }


    @EventHandler
    private void onConsume(PlayerItemConsumeEvent event){
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item.getType() == Material.ROTTEN_FLESH){
            RatDefender ratDefender = new RatDefender(Main.getInstance(), new BeltItem(Main.getInstance()));
            WerewolfClaw werewolfClaw = new WerewolfClaw(Main.getInstance(), new BeltItem(Main.getInstance()));
            // Either accessory blocks the roll. Unlike the ent case, no message is sent when the
            // rat king is summoned.
            if (ratDefender.isRatDefenderActive(player) || werewolfClaw.isWerewolfClawActive(player)) return;
            if (random.nextDouble() <= 0.005){
                summonInstance.summonRatKing(player.getLocation());
            }
        }
    }
    @EventHandler
    private void onEntitySpawn(EntitySpawnEvent event) {
        EntityType type = event.getEntityType();
        // Skeletons that already carry a custom name are ignored and never trigger a summon.
        if (type == EntityType.SKELETON && event.getEntity().getCustomName() == null) {
            if (!Main.getInstance().getDarknessEvent().isActive()) return; // Check if Darkness Event is active
            long currentTime = System.currentTimeMillis();
            long timeSinceLastSummon = currentTime - lastNekromantSummonTime;
            // The cooldown is checked in whole minutes, and minutesLeft is truncated, so less than
            // a minute left counts as expired. For example, 1,750,000 ms elapsed leaves 50,000 ms,
            // which divides to 0 and lets the roll go ahead.
            if (timeSinceLastSummon < NEKROMANT_COOLDOWN) {
                long minutesLeft = (NEKROMANT_COOLDOWN - timeSinceLastSummon) / 60000L;
                if (minutesLeft > 0) {
                    return;
                }
            }
            if (random.nextDouble() <= 0.005) {
                // The triggering skeleton is removed and the necromancer is placed at its
                // location. The timestamp is set only when a summon actually happens, so failed
                // rolls do not restart the cooldown.
                event.getEntity().remove();
                summonInstance.summonNekromant(event.getEntity().getLocation());
                lastNekromantSummonTime = currentTime;
                // Оповещение игроков в радиусе 100 блоков
                for (Player p : HelpfulMethods.getPlayersInRadiusByLocation(event.getEntity().getLocation(), 100.0)) {
                    p.sendMessage(ChatColor.DARK_PURPLE + "Рядом появился некромант!");
                }
                // Оповещение всех игроков, которые не в радиусе
                Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
                    // The world test comes first and short-circuits because Location.distance
                    // throws for locations in different worlds. Players within 100 blocks have
                    // already received the nearby message above.
                    if (!onlinePlayer.getWorld().equals(event.getEntity().getWorld()) ||
                            onlinePlayer.getLocation().distance(event.getEntity().getLocation()) > 100.0) {
                        onlinePlayer.sendMessage(ChatColor.DARK_PURPLE + "Где-то в мире появился некромант!");
                    }
                });
            }
        }
    }

    @EventHandler
    private void onSleepyWalk(PlayerMoveEvent event){
        Player player = event.getPlayer();
        // This runs on every move event, so the cheap world and time checks come before the column
        // scan.
        if (player.getWorld().getEnvironment() != World.Environment.NORMAL) return;
        if (!isNightTime(player.getWorld()))return;
        if (!isUnderOpenSky(player)) return;
        if (!isAcceptableForSleepy(player)) return;
        // Ten percent per qualifying move, then ten percent of that for the possessed form: 1%
        // possessed phantom and 9% nightmare phantom. Either one spawns 10 blocks above the
        // player.
        if (random.nextDouble() <= 0.1){
            if (random.nextDouble() <= 0.1){
                Location loc = player.getLocation();
                loc.add(0, 10, 0);
                summonInstance.summonPossessedPhantom(loc);
                player.sendMessage(ChatColor.DARK_PURPLE + "Ваши кошмары становятся явными!");
                // Resetting the rest statistic makes isAcceptableForSleepy fail for the next seven
                // in-game days, which stops further spawns on the player's next moves.
                player.setStatistic(Statistic.TIME_SINCE_REST, 0);
                return;
            }
            Location loc = player.getLocation();
            loc.add(0,10,0);
            summonInstance.summonNightmarePhantom(loc);
            player.sendMessage(ChatColor.DARK_PURPLE + "Ваши кошмары становятся явными!");
            player.setStatistic(Statistic.TIME_SINCE_REST, 0);
        }
    }

    private boolean isUnderOpenSky(Player player){
        Location loc = player.getLocation();
        // Scans upward from the block above the player's feet to just below the world's max
        // height. Any solid block counts as a roof.
        for (int y = loc.getBlockY() + 1; y < loc.getWorld().getMaxHeight(); y++){
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()){
                return false;
            }
        }
        return true;
    }
    private boolean isAcceptableForSleepy(Player player) {
        // Получаем значение статистики времени с последнего сна в тиках
        long lastSleep = player.getStatistic(Statistic.TIME_SINCE_REST);

        // Преобразуем тики в сутки
        int daysWithoutSleep = (int) (lastSleep / (24000L));

        return daysWithoutSleep >= 7;
    }
    private boolean isNightTime(World world) {
        long time = world.getTime();
        // getTime stays between 0 and 23,999, so this selects the second half of the day cycle.
        return time >= 12000 && time < 24000;
    }
    /**
     * Returns the remaining cooldown in milliseconds, or 0 once it has run out. It skips the
     * whole-minute rounding used in onEntitySpawn, so it can report up to a minute left while
     * spawns already roll.
     */
    public long getTimeUntilNextNekromant() {
        long currentTime = System.currentTimeMillis();
        long timeSinceLastSummon = currentTime - lastNekromantSummonTime;

        if (timeSinceLastSummon >= NEKROMANT_COOLDOWN) {
            return 0;
        } else {
            return NEKROMANT_COOLDOWN - timeSinceLastSummon;
        }
    }

}
