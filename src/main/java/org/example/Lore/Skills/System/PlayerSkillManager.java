/*
 * Stores each player's unlocked skill ids and chosen active skill in playerskills.yml, under
 * "players.<uuid>.skills" and "players.<uuid>.active". The constructor makes sure the file exists
 * and loads it into memory once. After that, every read is served from memory, and every change
 * writes the whole file back to disk straight away.
 */
package org.example.Lore.Skills.System;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.example.Main;

public class PlayerSkillManager {
    private final File file;
    private final YamlConfiguration config;

    /**
     * A missing file is created empty before loading, so a first start reads an empty config. If
     * the file cannot be created, construction fails with a RuntimeException.
     */
    public PlayerSkillManager(File dataFolder) {
        this.file = new File(dataFolder, "playerskills.yml");
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored,ResultOfMethodCallIgnored
                Main.getInstance().getDataFolder().mkdirs();
                //noinspection ResultOfMethodCallIgnored,ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException("Could not create playerskills.yml", e);
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Bukkit returns an empty list when the path is absent, so a player with no entry gets no
     * skills rather than null.
     */
    public List<String> getUnlockedSkills(UUID uuid) {
        return config.getStringList("players." + uuid + ".skills");
    }

    /**
     * Null when no active skill has ever been set for this player.
     */
    public String getActiveSkill(UUID uuid) {
        return config.getString("players." + uuid + ".active");
    }

    public void setActiveSkill(UUID uuid, String skillId) {
        config.set("players." + uuid + ".active", skillId);
        save();
    }

    /**
     * Adding an id already in the list is a no-op and skips the disk write.
     */
    public void unlockSkill(UUID uuid, String skillId) {
        List<String> list = getUnlockedSkills(uuid);
        if (!list.contains(skillId)) {
            list.add(skillId);
            config.set("players." + uuid + ".skills", list);
            save();
        }
    }
    /**
     * Only the unlocked list changes; the stored active skill is left as it was.
     */
    public void lockSkill(UUID uuid, String skillId) {
        List<String> list = getUnlockedSkills(uuid);
        if (list.contains(skillId)) {
            list.remove(skillId);
            config.set("players." + uuid + ".skills", list);
            save();
        }
    }

    /**
     * A failed write is only printed; the change stays in memory and goes to disk with the next
     * successful save.
     */
    private void save() {
        try { config.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
