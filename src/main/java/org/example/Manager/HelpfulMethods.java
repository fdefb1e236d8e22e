/*
 * Stateless static helpers for skill logic: ally and enemy tests between two players, lists of
 * players within a radius of a player or a location, time-of-day checks and an open-sky check
 * above a player.
 */
package org.example.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class HelpfulMethods {

    /**
     * Allies are the same player, or players whose factions from Levels are the same object
     * (compared with ==), or members of the same clan. The checks run in that order and stop at
     * the first one that succeeds.
     */
    public static boolean isAlly(Player player, Player caster) {
        if (player.getUniqueId().equals(caster.getUniqueId())) {
            return true;
        }
        if (Levels.getInstance().getFaction(player) == Levels.getInstance().getFaction(caster)) {
            return true;
        }
        if (Main.getInstance().getClanPrefab().arePlayersInSameClan(player.getUniqueId(), caster.getUniqueId())) {
            return true;
        }
        return false;
    }

    /**
     * The self check repeats what isAlly already does, so the caster is never its own enemy.
     */
    public static boolean isEnemy(Player player, Player caster) {
        return !player.getUniqueId().equals(caster.getUniqueId()) && !isAlly(player, caster);
    }

    /**
     * Only players in the caster's world are checked, and the caster is included at distance 0.
     * Each player in range is printed to standard output. maxDistance is a boxed Double, so a null
     * value fails when it is unboxed for the comparison.
     */
    public static List<Player> getPlayersInRadius(Player player, Double maxDistance) {
        return player.getWorld().getPlayers().stream()
                .filter(p -> {
                    double distance = p.getLocation().distance(player.getLocation());
                    if (distance <= maxDistance) {
                        System.out.println("Player " + p.getName() + " is in range.");
                    }
                    return distance <= maxDistance;
                })
                .toList();
    }

    /**
     * A null location or world gives an empty list. Players exactly at maxDistance count as
     * inside, for example a player 5.0 blocks away when maxDistance is 5.0.
     */
    public static List<Player> getPlayersInRadiusByLocation(Location location, double maxDistance) {
        if (location == null || location.getWorld() == null) {
            return new ArrayList<>();
        }

        return location.getWorld().getPlayers().stream()
                .filter(p -> p != null && p.isOnline())
                .filter(p -> {
                    double distance = p.getLocation().distance(location);
                    return distance <= maxDistance;
                })
                .collect(Collectors.toList());
    }

    /**
     * World time runs from 0 to 23999, so isDay and isNightTime split that range at 12000 and
     * exactly one of them is true.
     */
    public static boolean isDay(World world) {
        long time = world.getTime();
        return time >= 0 && time < 12000;
    }

    public static boolean isNightTime(World world) {
        long time = world.getTime();
        return time >= 12000 && time < 24000;
    }

    /**
     * Scans the player's column from the block above their feet up to the world's max height, and
     * any solid block, such as a glass roof, gives false. If the player is at the top height, the
     * loop does not run and the result is true.
     */
    public static boolean isUnderOpenSky(Player player) {
        Location loc = player.getLocation();
        for (int y = loc.getBlockY() + 1; y < loc.getWorld().getMaxHeight(); y++) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }

}
