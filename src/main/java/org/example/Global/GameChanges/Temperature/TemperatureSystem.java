/*
 * Tracks a body temperature for each player in memory and applies cold and heat penalties. The
 * constructor reads TemperatureConfig from the plugin config and immediately starts a main-thread
 * timer. Each run updates every online player: it adds the summed modifier change and a biome
 * effect, clamps the result to the configured range and stores it, then applies potion effects,
 * action-bar messages or damage near the limits. Values are not persisted and are never removed
 * from the map.
 */
package org.example.Global.GameChanges.Temperature;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

public class TemperatureSystem {
    private final Main plugin;
    private final org.example.Global.GameChanges.Temperature.TemperatureConfig tempConfig;
    /**
     * Players without an entry are treated as being at the normal temperature, both in updates and
     * in getPlayerTemperature.
     */
    private final HashMap<UUID, Double> playerTemperature = new HashMap<>();
    private final org.example.Global.GameChanges.Temperature.TemperatureModifierManager modifierManager = new org.example.Global.GameChanges.Temperature.TemperatureModifierManager();

    public TemperatureSystem(Main plugin) {
        this.plugin = plugin;
        FileConfiguration config = plugin.getConfig();
        this.tempConfig = new org.example.Global.GameChanges.Temperature.TemperatureConfig(config);
        // The task starts as soon as the object is built, so the first update runs on the next
        // tick.
        startTemperatureTask();
    }

    private void startTemperatureTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateTemperature(player);
                }
            }
        }.runTaskTimer(plugin, 0, 200); // каждые 10 секунд
    }

    private void updateTemperature(Player player) {
        UUID uuid = player.getUniqueId();
        double temp = playerTemperature.getOrDefault(uuid, tempConfig.getNormalTemp());

        // Применяем модификаторы
        double modifierChange = modifierManager.getTotalTemperatureChange(player);
        temp += modifierChange;

        // Влияние биома
        Biome biome = player.getLocation().getBlock().getBiome();
        NamespacedKey biomeKey = biome.getKey();
        if (tempConfig.isColdBiome(biomeKey)) {
            temp -= 0.05; // быстро замерзаем
        } else if (tempConfig.isHotBiome(biomeKey)) {
            temp += 0.05; // быстро перегреваемся
        } else if (tempConfig.isWarmBiome(biomeKey)) {
            temp += 0.02;
        } else {
            // Медленное возвращение к нормальной температуре
            if (temp < tempConfig.getNormalTemp()) {
                temp += 0.025;
            }
            if (temp > tempConfig.getNormalTemp()) {
                temp -= 0.025;
            }
        }

        // Ограничиваем температуру
        temp = Math.max(tempConfig.getMinTemp(), Math.min(tempConfig.getMaxTemp(), temp));
        // The stored value has already been clamped to min..max, so a player's temperature never
        // leaves that range.
        playerTemperature.put(uuid, temp);

        // Дебафы при приближении к пределам температуры
        if (temp <= tempConfig.getMinTemp() + 2) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 1, true, false));
            player.sendActionBar(ChatColor.DARK_AQUA + "Вы сильно замерзаете!");
            player.damage(2);
        } else if (temp >= tempConfig.getMaxTemp() - 2) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 400, 1, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 400, 0, true, false));
            player.sendActionBar(ChatColor.DARK_RED + "Вам слишком жарко!");
            player.damage(2);
        } else if (temp >= tempConfig.getMaxTemp() - 4) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 400, 0, true, false));
            player.sendActionBar(ChatColor.RED + "Вам становится жарко!");
        } else if (temp <= tempConfig.getMinTemp() + 4) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 0, true, false));
            player.sendActionBar(ChatColor.AQUA + "Вам становится холодно!");
        }
    }

    public double getPlayerTemperature(UUID uuid) {
        return playerTemperature.getOrDefault(uuid, tempConfig.getNormalTemp());
    }

    /**
     * Clamps to the same range as the timer does, so an out-of-range value is stored as min or
     * max.
     */
    public void setPlayerTemperature(UUID uuid, double temp) {
        temp = Math.max(tempConfig.getMinTemp(), Math.min(tempConfig.getMaxTemp(), temp));
        playerTemperature.put(uuid, temp);
    }
}
