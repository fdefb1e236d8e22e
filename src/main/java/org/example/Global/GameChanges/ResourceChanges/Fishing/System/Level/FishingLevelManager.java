/*
 * Keeps each player's fishing level and experience in memory and persists them to fishingdata.yml
 * in the plugin data folder. loadPlayer reads a player's entry from the loaded YAML into the map.
 * The setters and addExperience change the in-memory FishingLevel and copy it into the YAML object
 * through savePlayer. Only saveAll writes that object to disk, either on demand or from the
 * auto-save timer. A player with no map entry gets a fresh level-0 record on first access.
 */
package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Level;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Factions.Player.Levels;

/**
 * Управляет уровнями рыбалки игроков, хранением, загрузкой и сохранением данных.
 */
public class FishingLevelManager {

    /**
     * Holds only players loaded or accessed since startup. Entries for other players stay
     * untouched in dataConfig and are rewritten unchanged on each save.
     */
    private final Map<UUID, FishingLevel> playerLevels = new HashMap<>();
    private final File dataFile;
    private final FileConfiguration dataConfig;
    private final JavaPlugin plugin;

    public FishingLevelManager(JavaPlugin plugin) {
        this.plugin = plugin;

        File pluginFolder = plugin.getDataFolder();
        if (!pluginFolder.exists()) pluginFolder.mkdirs();

        this.dataFile = new File(pluginFolder, "fishingdata.yml");
        if (!dataFile.exists()) {
            try {
                if (dataFile.createNewFile()) {
                    Bukkit.getLogger().info("[Fishing] Создан новый файл fishingdata.yml");
                }
            } catch (IOException e) {
                Bukkit.getLogger().severe("[Fishing] Не удалось создать fishingdata.yml: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Loaded once. From then on this in-memory YAML is the working copy, and the file catches
        // up only on saveAll.
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Period 20 * 60 * 20 = 24000 ticks, about 20 minutes at 20 ticks per second. The first save
     * runs immediately, and the task runs on the main thread.
     */
    public void startAutoSave() {
        new BukkitRunnable() {
            @Override
            public void run() {
                saveAll();
                Bukkit.getLogger().info("[Fishing] Автосохранение данных игроков завершено.");
            }
        }.runTaskTimer(plugin, 0L, 20 * 60 * 20L); // каждые ~20 минут
    }

    /**
     * Call this before any other access for that player. Otherwise getPlayerLevel creates a
     * level-0 record, and a later loadPlayer replaces it, losing anything added in between. Stored
     * values are clamped by the FishingLevel constructor to level 0..5 and non-negative
     * experience.
     */
    public void loadPlayer(UUID uuid) {
        int level = dataConfig.getInt("players." + uuid + ".level", 0);
        int exp = dataConfig.getInt("players." + uuid + ".experience", 0);
        playerLevels.put(uuid, new FishingLevel(level, exp));
    }

    /**
     * Writes only to the in-memory YAML, not to the file. A player with no map entry is skipped.
     */
    public void savePlayer(UUID uuid) {
        FishingLevel level = playerLevels.get(uuid);
        if (level != null) {
            String basePath = "players." + uuid;
            dataConfig.set(basePath + ".level", level.getLevel());
            dataConfig.set(basePath + ".experience", level.getExperience());
        }
    }

    public void saveAll() {
        for (UUID uuid : playerLevels.keySet()) {
            savePlayer(uuid);
            Bukkit.getLogger().info("[PlayerLevelManager] Сохранён playerdata.yml: " + uuid);
        }
        try {
            // One file write for all players, done after every loaded player has been copied in.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            Bukkit.getLogger().severe("[PlayerLevelManager] Не удалось сохранить файл playerdata.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public FishingLevel getPlayerLevel(UUID uuid) {
        return playerLevels.computeIfAbsent(uuid, k -> new FishingLevel());
    }

    /**
     * The player's data reaches disk only at the next saveAll, because savePlayer does not write
     * the file.
     */
    public void unloadPlayer(UUID uuid) {
        savePlayer(uuid);
        playerLevels.remove(uuid);
    }

    /**
     * Добавляет опыт рыбаку, повышает уровень и вызывает обработчики повышения уровня.
     */
    public void addExperience(UUID uuid, int amount) {
        FishingLevel playerLevel = getPlayerLevel(uuid);
        int oldLevel = playerLevel.getLevel();

        playerLevel.addExperience(amount);

        int newLevel = playerLevel.getLevel();

        // Level-up handling runs once per level crossed, and only for an online player. Example,
        // starting at level 0 with 0 XP and adding 3600: 1000 is spent for level 1 and 2500 for
        // level 2, leaving 100, so handleLevelUp runs for levels 1 and 2.
        if (newLevel > oldLevel) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                for (int lvl = oldLevel + 1; lvl <= newLevel; lvl++) {
                    handleLevelUp(player, lvl);
                }
            }
        }

        savePlayer(uuid);
    }

    private void handleLevelUp(Player player, int level) {
        // Players whose faction is NONE get no level-up handling.
        if (Levels.getInstance().getFaction(player) == Levels.Faction.NONE) {
            return;
        }
        if(getPlayerLevel(player.getUniqueId()).getLevel() == 1) {
        }
        if(getPlayerLevel(player.getUniqueId()).getLevel() == 2) {
        }
        if(getPlayerLevel(player.getUniqueId()).getLevel() == 3) {
        }
        if(getPlayerLevel(player.getUniqueId()).getLevel() == 4) {
        }
        if(getPlayerLevel(player.getUniqueId()).getLevel() == 5) {
        }
    }


    public void setExperience(UUID uuid, int experience) {
        FishingLevel playerLevel = getPlayerLevel(uuid);
        playerLevel.setExperience(experience);
        savePlayer(uuid);
    }

    public void setLevel(UUID uuid, int level) {
        FishingLevel playerLevel = getPlayerLevel(uuid);
        playerLevel.setLevel(level);
        savePlayer(uuid);
    }
}
