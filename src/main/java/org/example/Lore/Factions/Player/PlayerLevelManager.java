/*
 * Keeps each player's level, experience and faction string in a UUID-keyed cache backed by
 * playerdata.yml in the plugin data folder. Values are read from the in-memory YAML tree, either
 * by loadPlayer or lazily by getPlayerLevel. Each mutating method copies its entry back into that
 * tree with savePlayer, but only saveAll writes the tree to disk, when called directly or from the
 * timer started by startAutoSave. addExperience compares the level before and after a gain and
 * calls handleLevelUp for each level crossed, which unlocks skills or discovers recipes according
 * to the faction reported by Levels.
 */
package org.example.Lore.Factions.Player;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Skills.System.PlayerSkillManager;
import org.example.Main;

public class PlayerLevelManager {

    /**
     * Cache of loaded players. Entries are created by loadPlayer or getPlayerLevel and removed
     * only by unloadPlayer. saveAll walks exactly these keys, so a player missing here keeps
     * whatever dataConfig already holds.
     */
    private final Map<UUID, PlayerLevel> playerLevels = new HashMap<>();
    private final File dataFile;
    /**
     * In-memory copy of playerdata.yml, loaded once in the constructor. Each player lives under
     * players.<uuid> with level, experience and faction keys, and edits here reach disk only when
     * saveAll calls save.
     */
    private final FileConfiguration dataConfig;
    private final JavaPlugin plugin;
    private final PlayerSkillManager skillManager;

    public PlayerLevelManager(JavaPlugin plugin, PlayerSkillManager skillManager) {
        this.plugin = plugin;
        this.skillManager = skillManager;

        File pluginFolder = plugin.getDataFolder();
        if (!pluginFolder.exists()) pluginFolder.mkdirs();

        this.dataFile = new File(pluginFolder, "playerdata.yml");

        // If the file cannot be created, the error is logged and construction carries on, so
        // loadConfiguration below still runs instead of the manager failing.
        if (!dataFile.exists()) {
            try {
                if (dataFile.createNewFile()) {
                    Bukkit.getLogger().info("[PlayerLevelManager] Создан новый файл playerdata.yml");
                }
            } catch (IOException e) {
                Bukkit.getLogger().severe("[PlayerLevelManager] Не удалось создать playerdata.yml: " + e.getMessage());
                e.printStackTrace();
            }
        }

        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * The period is in server ticks: 6000 ticks at the standard 20 ticks per second is 300
     * seconds. A delay of 0 makes the first save run immediately. Each call schedules another
     * independent timer, so calling this twice doubles the saves.
     */
    public void startAutoSave() {
        new BukkitRunnable() {
            @Override
            public void run() {
                saveAll();
                Bukkit.getLogger().info("[PlayerLevelManager] Автосохранение данных игроков завершено.");
            }
        }.runTaskTimer(plugin, 0L, 6000L); // каждые 5 минут
    }

    /**
     * Always replaces any cached entry with the values in dataConfig, using 0, 0 and null for
     * absent keys. Because every setter here calls savePlayer, dataConfig normally matches the
     * cache, but changes made directly on a PlayerLevel object and not yet saved are dropped.
     */
    public void loadPlayer(UUID uuid) {
        int level = dataConfig.getInt("players." + uuid + ".level", 0);
        int exp = dataConfig.getInt("players." + uuid + ".experience", 0);
        String faction = dataConfig.getString("players." + uuid + ".faction", null);

        playerLevels.put(uuid, new PlayerLevel(level, exp, faction));
    }

    /**
     * Copies one cached entry into dataConfig only, and an uncached UUID is a no-op. Setting a
     * null faction removes that key, so a later read falls back to the null default.
     */
    public void savePlayer(UUID uuid) {
        PlayerLevel level = playerLevels.get(uuid);
        if (level != null) {
            String basePath = "players." + uuid;
            dataConfig.set(basePath + ".level", level.getLevel());
            dataConfig.set(basePath + ".experience", level.getExperience());
            dataConfig.set(basePath + ".faction", level.getFaction());
        }
    }

    /**
     * Each cached player is first copied into dataConfig, and then the whole tree is written in a
     * single save call. An IOException is logged, and the in-memory data remains for the next
     * attempt.
     */
    public void saveAll() {
        for (UUID uuid : playerLevels.keySet()) {
            savePlayer(uuid);
            Bukkit.getLogger().info("[PlayerLevelManager] Сохранён playerdata.yml: " + uuid);
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            Bukkit.getLogger().severe("[PlayerLevelManager] Не удалось сохранить файл playerdata.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An unknown UUID is read from dataConfig, or gets a fresh default entry if nothing is stored;
     * either way it stays cached. This holds even for read-only calls such as getFaction, so
     * saveAll will later write that entry.
     */
    public PlayerLevel getPlayerLevel(UUID uuid) {
        // contains checks for the players.<uuid> section. A player with any stored key is read
        // back with per-key defaults, and only a player with no section at all gets the
        // no-argument PlayerLevel.
        return playerLevels.computeIfAbsent(uuid, k -> dataConfig.contains("players." + k)
                ? new PlayerLevel(
                        dataConfig.getInt("players." + k + ".level", 0),
                        dataConfig.getInt("players." + k + ".experience", 0),
                        dataConfig.getString("players." + k + ".faction", null))
                : new PlayerLevel());
    }

    /**
     * Order matters: removing first would make savePlayer find no entry and drop the player's
     * latest values. The data reaches disk only on the next saveAll.
     */
    public void unloadPlayer(UUID uuid) {
        savePlayer(uuid);
        playerLevels.remove(uuid);
    }

    /**
     * Levels gained while the player is offline, when Bukkit.getPlayer gives null, are stored but
     * get no rewards, and nothing in this class replays them later.
     */
    public void addExperience(UUID uuid, int amount) {
        PlayerLevel playerLevel = getPlayerLevel(uuid);
        int oldLevel = playerLevel.getLevel();

        playerLevel.addExperience(amount);
        int newLevel = playerLevel.getLevel();

        if (newLevel > oldLevel) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                // Visits every level crossed, so a jump from level 1 to 3 calls handleLevelUp for
                // 2 and then for 3. A gain that does not raise the level, such as a negative
                // amount, triggers none.
                for (int lvl = oldLevel + 1; lvl <= newLevel; lvl++) {
                    handleLevelUp(player, lvl);
                }
            }
        }

        savePlayer(uuid);
    }

    /**
     * Rewards follow the faction that Levels returns for the Player, not the faction string this
     * class stores. For DEATH, LIGHT or STRANGER, levels 2, 5, 7 and 10 unlock a skill through
     * skillManager, and levels 3, 4, 6 and 9 discover a recipe keyed in Main's namespace. Level 8
     * only sends a message, and levels 1 and above 10 give nothing.
     */
    private void handleLevelUp(Player player, int level) {
        // Because of this early return, players in NONE get nothing, not even the level 8 message.
        if (Levels.getInstance().getFaction(player) == Levels.Faction.NONE) return;
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 2) {
            skillManager.unlockSkill(player.getUniqueId(), "sacrifice_scream");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 2) {
            skillManager.unlockSkill(player.getUniqueId(), "thanks_pray");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 2) {
            skillManager.unlockSkill(player.getUniqueId(), "speed_boost");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 3) {
            // The key must match the namespace and name that a recipe was registered under for
            // discoverRecipe to find it.
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "ritual_dagger");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 3) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "grow_stick");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 3) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "backpack");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 4) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_flame");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 4) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "regen_stone");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 4) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "fall_res");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 5) {
            skillManager.unlockSkill(player.getUniqueId(), "totem");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 5) {
            skillManager.unlockSkill(player.getUniqueId(), "antidote");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 5) {
            skillManager.unlockSkill(player.getUniqueId(), "back_teleport");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 6) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "sacrifice_talisman");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 6) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "dawn_talisman");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 6) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "teleport_talisman");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 7) {
            skillManager.unlockSkill(player.getUniqueId(), "bloody_sacrifice");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 7) {
            skillManager.unlockSkill(player.getUniqueId(), "light_saturation");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 7) {
            skillManager.unlockSkill(player.getUniqueId(), "hide");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        // Unlike every other branch, this one does not test the faction, so it fires for any
        // faction that passed the NONE check.
        if(level == 8) {
            player.sendMessage(ChatColor.GOLD + "Ваши пассивные силы растут в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 9) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "battle_axe_recipe");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 9) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "light_bow_recipe");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 9) {
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "speed_spear_recipe");
            player.discoverRecipe(key);
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый рецепт в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.DEATH && level == 10) {
            skillManager.unlockSkill(player.getUniqueId(), "rage");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT && level == 10) {
            skillManager.unlockSkill(player.getUniqueId(), "defense_circle");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
        if(Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && level == 10) {
            skillManager.unlockSkill(player.getUniqueId(), "ulti_hide");
            player.sendMessage(ChatColor.GOLD + "Вы открыли новый навык в связи с повышением уровня!");
        }
    }

    /**
     * No levels are compared here, so no handleLevelUp rewards are granted, even if the change
     * moves the player to another level.
     */
    public void setExperience(UUID uuid, int experience) {
        PlayerLevel playerLevel = getPlayerLevel(uuid);
        playerLevel.setExperience(experience);
        savePlayer(uuid);
    }

    /**
     * Setting the level this way skips handleLevelUp, so the skills and recipes for the levels
     * passed are not unlocked.
     */
    public void setLevel(UUID uuid, int level) {
        PlayerLevel playerLevel = getPlayerLevel(uuid);
        playerLevel.setLevel(level);
        savePlayer(uuid);
    }

    public void setFaction(UUID uuid, String factionName) {
        PlayerLevel playerLevel = getPlayerLevel(uuid);
        playerLevel.setFaction(factionName);
        savePlayer(uuid);
    }

    /**
     * Returns the cached string, which can differ from the Levels faction that handleLevelUp uses.
     */
    public String getFaction(UUID uuid) {
        PlayerLevel level = getPlayerLevel(uuid);
        return level.getFaction();
    }


    /**
     * Stores null, which savePlayer turns into removal of the faction key from dataConfig.
     */
    public void clearFaction(UUID uuid) {
        setFaction(uuid, null);
    }

}
