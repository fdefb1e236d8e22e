/*
 * Reads temperature limits and biome classes from the plugin config once, at construction. Missing
 * numbers default to normal 35, min 30 and max 40, and missing biome lists give empty sets.
 */
package org.example.Global.GameChanges.Temperature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;

public class TemperatureConfig {
    private final double normalTemp;
    private final double minTemp;
    private final double maxTemp;
    /**
     * Entries must use the full NamespacedKey string form, such as minecraft:desert, because
     * lookups compare against biomeKey.toString().
     */
    private final Set<String> coldBiomes = new HashSet<>();
    private final Set<String> hotBiomes = new HashSet<>();
    private final Set<String> warmBiomes = new HashSet<>();

    public TemperatureConfig(FileConfiguration config) {
        this.normalTemp = config.getDouble("temperature.normal", 35.0);
        this.minTemp = config.getDouble("temperature.min", 30.0);
        this.maxTemp = config.getDouble("temperature.max", 40.0);

        List<String> coldList = config.getStringList("temperature.cold_biomes");
        List<String> hotList = config.getStringList("temperature.hot_biomes");
        List<String> warmList = config.getStringList("temperature.warm_biomes");

        coldBiomes.addAll(coldList);
        hotBiomes.addAll(hotList);
        warmBiomes.addAll(warmList);
    }

    public double getNormalTemp() { return normalTemp; }
    public double getMinTemp() { return minTemp; }
    public double getMaxTemp() { return maxTemp; }

    /**
     * A biome may appear in several sets. TemperatureSystem checks cold, then hot, then warm, so
     * the first match wins.
     */
    public boolean isColdBiome(NamespacedKey biomeKey) { return coldBiomes.contains(biomeKey.toString()); }
    public boolean isHotBiome(NamespacedKey biomeKey) { return hotBiomes.contains(biomeKey.toString()); }
    public boolean isWarmBiome(NamespacedKey biomeKey) { return warmBiomes.contains(biomeKey.toString()); }
}
