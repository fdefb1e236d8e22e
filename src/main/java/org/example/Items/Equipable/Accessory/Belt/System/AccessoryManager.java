/*
 * Keeps each player's accessory slot count and equipped accessory IDs in a YAML file, under
 * players.<uuid>.slots and players.<uuid>.accessories.<slot index>. The constructor creates the
 * file if needed and loads it once. Every method that changes data edits the in-memory
 * YamlConfiguration and then rewrites the whole file through save(). Reads come only from the
 * in-memory copy, so edits made to the file while the server runs are not picked up.
 */
package org.example.Items.Equipable.Accessory.Belt.System;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.example.Main;

public class AccessoryManager {

    private final File file;
    /**
     * Loaded once in the constructor; every getter and setter works on this copy, and save()
     * writes it back to file.
     */
    private final YamlConfiguration config;

    /**
     * Slot count given to a player on first lookup; MAX_SLOTS is the cap that increaseSlots never
     * exceeds.
     */
    private final int MIN_SLOTS = 9;
    private final int MAX_SLOTS = 18;

    public AccessoryManager(File dataFolder) {
        this.file = new File(dataFolder, "playeraccessories.yml");

        if (!file.exists()) {
            try {
                // Убедимся, что папка существует
                Main.getInstance().getDataFolder().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException("Could not create playeraccessories.yml", e);
            }
        }

        // Runs after the file exists, so a fresh install loads an empty configuration instead of
        // failing.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    // ========== СЛОТЫ ==========

    /**
     * Получить текущее количество слотов игрока
     */
    public int getSlots(UUID uuid) {
        // The first read for an unknown player also stores the default of 9 and saves, so a lookup
        // can write to disk.
        if (!config.contains("players." + uuid + ".slots")) {
            config.set("players." + uuid + ".slots", MIN_SLOTS);
            save();
            return MIN_SLOTS;
        }
        return config.getInt("players." + uuid + ".slots");
    }

    /**
     * Увеличить количество слотов
     */
    public void increaseSlots(UUID uuid, int amount) {
        int current = getSlots(uuid);
        // Clamped at the cap: 15 current plus 5 gives min(20, 18) = 18.
        int newSlots = Math.min(current + amount, MAX_SLOTS);
        config.set("players." + uuid + ".slots", newSlots);
        save();
    }

    // ========== АКСЕССУАРЫ ==========

    /**
     * Получить список экипированных аксессуаров
     * @return Map: слот -> ID аксессуара
     */
    public Map<Integer, String> getAccessories(UUID uuid) {
        Map<Integer, String> accessories = new HashMap<>();
        String basePath = "players." + uuid + ".accessories";

        if (config.contains(basePath)) {
            // Only direct children are read; a key that does not parse as an integer is skipped by
            // the catch below, and empty IDs are dropped.
            for (String key : config.getConfigurationSection(basePath).getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String accessoryId = config.getString(basePath + "." + key);
                    if (accessoryId != null && !accessoryId.isEmpty()) {
                        accessories.put(slot, accessoryId);
                    }
                } catch (NumberFormatException ignored) {

                }
            }
        }

        return accessories;
    }

    /**
     * Установить аксессуар в слот
     */
    public void setAccessory(UUID uuid, int slot, String accessoryId) {
        // Writes the ID as given, with no check against the player's slot count; removeAccessory
        // uses null so the key disappears.
        config.set("players." + uuid + ".accessories." + slot, accessoryId);
        save();
    }

    /**
     * Убрать аксессуар из слота
     */
    public void removeAccessory(UUID uuid, int slot) {
        config.set("players." + uuid + ".accessories." + slot, null);
        save();
    }

    /**
     * Очистить все аксессуары
     */
    public void clearAccessories(UUID uuid) {
        config.set("players." + uuid + ".accessories", null);
        save();
    }

    /**
     * Получить все аксессуары как массив
     */
    public String[] getAccessoriesArray(UUID uuid, int slots) {
        // Index i holds slot i; stored slots at or above the slots argument are left out, and
        // missing or empty entries come back as null.
        String[] accessories = new String[slots];

        for (int i = 0; i < slots; i++) {
            String accessoryId = config.getString("players." + uuid + ".accessories." + i);
            accessories[i] = (accessoryId != null && !accessoryId.isEmpty()) ? accessoryId : null;
        }

        return accessories;
    }


    public void setAccessoriesArray(UUID uuid, String[] accessories, int slots) {
        // Сначала очищаем
        config.set("players." + uuid + ".accessories", null);

        // Затем устанавливаем
        for (int i = 0; i < slots; i++) {
            // An array shorter than slots leaves the higher slots empty: length 5 with slots 9
            // fills only 0 to 4.
            if (i < accessories.length && accessories[i] != null && !accessories[i].isEmpty()) {
                config.set("players." + uuid + ".accessories." + i, accessories[i]);
            }
        }

        // Stores the slots argument as given; the clamp to MAX_SLOTS is applied only in
        // increaseSlots.
        config.set("players." + uuid + ".slots", slots);
        save();
    }

    // ========== ДОПОЛНИТЕЛЬНЫЕ МЕТОДЫ ==========

    /**
     * Проверить, есть ли аксессуар в слоте
     */
    public boolean hasAccessoryInSlot(UUID uuid, int slot) {
        // An empty-string ID still counts as present here, while getAccessories and the count
        // below skip it.
        return config.contains("players." + uuid + ".accessories." + slot) &&
                config.getString("players." + uuid + ".accessories." + slot) != null;
    }

    /**
     * Получить ID аксессуара в слоте
     */
    public String getAccessoryInSlot(UUID uuid, int slot) {
        return config.getString("players." + uuid + ".accessories." + slot);
    }

    /**
     * Получить количество экипированных аксессуаров
     */
    public int getEquippedAccessoriesCount(UUID uuid) {
        if (!config.contains("players." + uuid + ".accessories")) {
            return 0;
        }

        int count = 0;
        // Counts every child key with a non-empty value, whether or not the key is a number.
        for (String key : config.getConfigurationSection("players." + uuid + ".accessories").getKeys(false)) {
            String accessoryId = config.getString("players." + uuid + ".accessories." + key);
            if (accessoryId != null && !accessoryId.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only printed; the in-memory change stays, so the next successful
            // save writes it.
            e.printStackTrace();
        }
    }
}
