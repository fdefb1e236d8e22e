package org.example.Global.Teleports.Homes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.example.Main;

/**
 * Every player's homes and selected home, kept in memory and in homes.yml in the plugin data
 * folder. The file is rewritten on each change. The maps are safe to use from another thread.
 *
 * File layout: homes.<uuid>.<n>.name/world/x/y/z (n counts from 0 in insertion order, because a
 * home name may hold a '.', which the YAML path would split) and selected.<uuid>: <home name>.
 */
public class HomeStorage {

    /**
     * Player UUID -> home name -> home. Each inner map keeps insertion order. Destroyer reads this
     * directly to find a home's owner.
     */
    public static final Map<UUID, Map<String, Home>> homesMap = new ConcurrentHashMap<>();
    private static final Map<UUID, String> selectedHomes = new ConcurrentHashMap<>();

    private static File file;

    /**
     * Loads all homes from homes.yml, creating nothing until the first save. Entries with no name
     * or world are skipped.
     */
    public static void init(Main plugin) {
        file = new File(plugin.getDataFolder(), "homes.yml");
        homesMap.clear();
        selectedHomes.clear();
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection homesSection = config.getConfigurationSection("homes");
        if (homesSection != null) {
            for (String uuidKey : homesSection.getKeys(false)) {
                ConfigurationSection playerSection = homesSection.getConfigurationSection(uuidKey);
                if (playerSection == null) continue;
                UUID uuid = UUID.fromString(uuidKey);
                for (String index : playerSection.getKeys(false)) {
                    String path = index + ".";
                    String name = playerSection.getString(path + "name");
                    String world = playerSection.getString(path + "world");
                    if (name == null || world == null) continue;
                    Home home = new Home(name, world,
                            playerSection.getDouble(path + "x"),
                            playerSection.getDouble(path + "y"),
                            playerSection.getDouble(path + "z"));
                    playerHomes(uuid).put(name, home);
                }
            }
        }

        ConfigurationSection selectedSection = config.getConfigurationSection("selected");
        if (selectedSection != null) {
            for (String uuidKey : selectedSection.getKeys(false)) {
                String name = selectedSection.getString(uuidKey);
                if (name != null) {
                    selectedHomes.put(UUID.fromString(uuidKey), name);
                }
            }
        }
    }

    /**
     * Writes every home and selection to homes.yml. Does nothing before init.
     */
    public static synchronized void saveAllHomes() {
        if (file == null) return;
        // Built afresh, so removed homes and selections leave the file.
        YamlConfiguration config = new YamlConfiguration();

        for (Map.Entry<UUID, Map<String, Home>> entry : homesMap.entrySet()) {
            int index = 0;
            for (Home home : snapshot(entry.getValue()).values()) {
                String path = "homes." + entry.getKey() + "." + index + ".";
                config.set(path + "name", home.getName());
                config.set(path + "world", home.getWorld());
                config.set(path + "x", home.getX());
                config.set(path + "y", home.getY());
                config.set(path + "z", home.getZ());
                index++;
            }
        }
        for (Map.Entry<UUID, String> entry : selectedHomes.entrySet()) {
            config.set("selected." + entry.getKey(), entry.getValue());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            Bukkit.getLogger().severe("[HomeStorage] Не удалось сохранить homes.yml: " + e.getMessage());
        }
    }

    /**
     * A copy in insertion order, so callers can iterate it while homes change. Empty, never null,
     * for a player without homes.
     */
    public static Map<String, Home> getHomes(UUID uuid) {
        Map<String, Home> homes = homesMap.get(uuid);
        if (homes == null) return Collections.emptyMap();
        return Collections.unmodifiableMap(snapshot(homes));
    }

    /**
     * A home with the same name as an existing one replaces it, keeping its place in the order.
     */
    public static void addHome(UUID uuid, Home home) {
        homesMap.compute(uuid, (k, v) -> {
            Map<String, Home> homes = v != null ? v : Collections.synchronizedMap(new LinkedHashMap<>());
            homes.put(home.getName(), home);
            return homes;
        });
        saveAllHomes();
    }

    /**
     * A null owner is ignored; Destroyer passes null when it finds no owner. Removing the selected
     * home clears the selection.
     */
    public static void removeHome(UUID uuid, String name) {
        if (uuid == null || name == null) return;
        Map<String, Home> homes = homesMap.get(uuid);
        if (homes == null || homes.remove(name) == null) return;
        if (homes.isEmpty()) {
            homesMap.computeIfPresent(uuid, (k, v) -> v.isEmpty() ? null : v);
        }
        if (name.equals(selectedHomes.get(uuid))) {
            selectedHomes.remove(uuid);
        }
        saveAllHomes();
    }

    /**
     * A null name clears the selection.
     */
    public static void setSelectedHome(UUID uuid, String name) {
        if (name == null) {
            selectedHomes.remove(uuid);
        } else {
            selectedHomes.put(uuid, name);
        }
        saveAllHomes();
    }

    /**
     * Null when the player has selected none.
     */
    public static String getSelectedHome(UUID uuid) {
        return selectedHomes.get(uuid);
    }

    /**
     * Every player's homes in the centre's world whose distance to the centre is at most radius
     * blocks.
     */
    public static List<Home> getHomesInRadius(Location center, int radius) {
        List<Home> result = new ArrayList<>();
        if (center == null || center.getWorld() == null) return result;
        String worldName = center.getWorld().getName();
        double radiusSquared = (double) radius * radius;

        for (Map<String, Home> homes : homesMap.values()) {
            for (Home home : snapshot(homes).values()) {
                if (!home.getWorld().equals(worldName)) continue;
                double dx = home.getX() - center.getX();
                double dy = home.getY() - center.getY();
                double dz = home.getZ() - center.getZ();
                if (dx * dx + dy * dy + dz * dz <= radiusSquared) {
                    result.add(home);
                }
            }
        }
        return result;
    }

    private static Map<String, Home> playerHomes(UUID uuid) {
        return homesMap.computeIfAbsent(uuid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    // The inner maps are synchronized maps, whose iteration must hold their lock.
    private static Map<String, Home> snapshot(Map<String, Home> homes) {
        synchronized (homes) {
            return new LinkedHashMap<>(homes);
        }
    }

    /**
     * One home point. The world is kept by name, so a home survives its world being unloaded.
     */
    public static class Home {
        private final String name;
        private final String world;
        private final double x;
        private final double y;
        private final double z;

        public Home(String name, String world, double x, double y, double z) {
            this.name = name;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String getName() {
            return name;
        }

        public String getWorld() {
            return world;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        /**
         * Null when the home's world is not loaded. The plugin is not needed to build the
         * location, so it may be null.
         */
        public Location getLocation(Plugin plugin) {
            World loadedWorld = Bukkit.getWorld(world);
            if (loadedWorld == null) return null;
            return new Location(loadedWorld, x, y, z);
        }
    }
}
