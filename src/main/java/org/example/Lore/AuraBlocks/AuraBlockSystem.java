/*
 * Places, runs and saves faction-themed aura blocks. Each active aura is a repeating 7-second task
 * tied to a block location; it buffs or debuffs nearby players, shifts their temperature or adds
 * sanity. Four maps keyed by Location hold the shared state: the running timer, the type name, the
 * radius and an active flag, and the activate and deactivate methods update them together. An aura
 * cannot start within 30 blocks of an active one, and its timer ends it once the block turns to
 * air. The constructor loads aura_blocks.yml and reactivates saved blocks, and saveAuraBlocks
 * writes the registered ones back.
 */
package org.example.Lore.AuraBlocks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

/**
 * Timers started with runTaskTimer run on the main server thread, so they share these plain
 * HashMaps with synchronous callers on that thread. Map lookups use Location.equals, so a key
 * matches only with the same world, coordinates, yaw and pitch.
 */
public class AuraBlockSystem implements Listener {

    /**
     * Used only for the 10% sanity roll in the light aura.
     */
    Random random = new Random();
    /**
     * One running timer per aura block location; a location with no entry here is not running.
     */
    public final Map<Location, BukkitRunnable> auraTasks = new HashMap<>();
    /**
     * Type name such as light_aura, per location. The deactivate methods remove the entry, so this
     * map holds only registered auras, and these are what saveAuraBlocks writes.
     */
    private final Map<Location, String> auraLocations = new HashMap<>();
    /**
     * Radius in blocks used by each timer to find players; removed together with the type entry.
     */
    private final Map<Location, Integer> auraRadii = new HashMap<>();
    /**
     * Unlike the other maps, deactivation stores false here instead of removing the key, so this
     * map can hold locations that have no timer, type or radius.
     */
    private final Map<Location, Boolean> auraActiveStatus = new HashMap<>();

    /**
     * Inclusive limit: two auras exactly 30.0 blocks apart still count as too close.
     */
    private static final double MIN_DISTANCE_BETWEEN_AURAS = 30.0;

    private final File auraBlocksFile;
    private final FileConfiguration auraBlocksConfig;



    /**
     * The worlds named in the file must already be loaded when this runs. Otherwise
     * Bukkit.getWorld finds nothing and loadAuraBlocks skips that block with a warning.
     */
    public AuraBlockSystem() {
        File dataFolder = Main.getInstance().getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        this.auraBlocksFile = new File(dataFolder, "aura_blocks.yml");
        // loadConfiguration gives an empty configuration when the file does not exist yet, so the
        // first start finds no aura-blocks section and loads nothing.
        this.auraBlocksConfig = YamlConfiguration.loadConfiguration(auraBlocksFile);
        loadAuraBlocks();
    }

    /**
     * Checks against every registered aura rather than only active ones; auras in other worlds are
     * skipped because Location.distance needs a shared world.
     */
    private boolean isTooCloseToOtherAura(Location newLocation) {
        for (Location existingLocation : auraLocations.keySet()) {
            if (!newLocation.getWorld().equals(existingLocation.getWorld())) {
                continue;
            }

            double distance = newLocation.distance(existingLocation);
            if (distance <= MIN_DISTANCE_BETWEEN_AURAS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans only entries flagged true and returns the closest one, but only when it lies within 30
     * blocks. Example: active auras at 12 and 40 blocks give the one at 12; with only the one at
     * 40, the result is null.
     */
    private Location getNearestActiveAura(Location location) {
        Location nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Map.Entry<Location, Boolean> entry : auraActiveStatus.entrySet()) {
            if (!entry.getValue()) continue;
            if (!location.getWorld().equals(entry.getKey().getWorld())) continue;

            double distance = location.distance(entry.getKey());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = entry.getKey();
            }
        }

        return nearestDistance <= MIN_DISTANCE_BETWEEN_AURAS ? nearest : null;
    }

    /**
     * Called after a new aura registers itself; the center.equals test keeps the new aura from
     * switching itself off.
     */
    private void deactivateAurasInRadius(Location center) {
        List<Location> toDeactivate = new ArrayList<>();

        for (Location auraLocation : auraActiveStatus.keySet()) {
            if (!auraActiveStatus.get(auraLocation)) continue;
            if (!center.getWorld().equals(auraLocation.getWorld())) continue;

            double distance = center.distance(auraLocation);
            if (distance <= MIN_DISTANCE_BETWEEN_AURAS && !center.equals(auraLocation)) {
                toDeactivate.add(auraLocation);
            }
        }
        // Matches are collected first and deactivated afterwards, so the scan of auraActiveStatus
        // stays apart from the map changes that deactivation makes.
        for (Location loc : toDeactivate) {
            deactivateAuraByLocation(loc);
        }
    }

    /**
     * An unknown type string matches no case, yet the flag is still set to false below.
     */
    private void deactivateAuraByLocation(Location location) {
        String type = auraLocations.get(location);
        if (type == null) return;

        switch (type) {
            case "light_aura" -> deactivateLightAura(location);
            case "death_aura" -> deactivateDeathAura(location);
            case "stranger_aura" -> deactivateStrangerAura(location);
            case "warmer_aura" -> deactivateWarmerAura(location);
            case "cooler_aura" -> deactivateCoolerAura(location);
            case "calming_aura" -> deactivateCalmingAura(location);
        }

        // Also covers the case where the type's deactivate method did nothing because no timer was
        // registered.
        auraActiveStatus.put(location, false);
    }

    public void saveAuraBlocks() {
        try {
            // Clearing the whole section first means auras removed since the last save do not
            // survive in the file.
            auraBlocksConfig.set("aura-blocks", null);

            ConfigurationSection blocksSection = auraBlocksConfig.createSection("aura-blocks");
            int index = 0;

            // Only auras still in auraLocations are written, and because deactivation removes them
            // from it, stopped auras are dropped from the file.
            for (Map.Entry<Location, String> entry : auraLocations.entrySet()) {
                Location loc = entry.getKey();
                String type = entry.getValue();
                Integer radius = auraRadii.get(loc);

                // A location without a radius is skipped without using an index, so the keys stay
                // block_0, block_1 and so on with no gaps.
                if (radius == null) continue;

                ConfigurationSection blockSection = blocksSection.createSection("block_" + index);

                blockSection.set("world", loc.getWorld().getName());
                blockSection.set("x", loc.getX());
                blockSection.set("y", loc.getY());
                blockSection.set("z", loc.getZ());
                blockSection.set("type", type);
                blockSection.set("radius", radius);
                // The flag is written for each saved block, but loadAuraBlocks does not use it
                // when deciding what to reactivate.
                blockSection.set("active", auraActiveStatus.getOrDefault(loc, false));

                index++;
            }
            auraBlocksConfig.save(auraBlocksFile);
            Bukkit.getLogger().info("[AuraBlocks] Сохранено " + index + " аура-блоков");

        } catch (IOException e) {
            Bukkit.getLogger().severe("[AuraBlocks] Ошибка при сохранении блоков: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs in two passes: first it reads and checks every saved entry, then it activates them.
     * Starting with deactivateAllAuras means a repeat call does not leave old timers running.
     */
    public void loadAuraBlocks() {
        deactivateAllAuras();

        if (!auraBlocksConfig.contains("aura-blocks")) {
            Bukkit.getLogger().info("[AuraBlocks] Нет сохраненных аура-блоков для загрузки");
            return;
        }

        ConfigurationSection blocksSection = auraBlocksConfig.getConfigurationSection("aura-blocks");
        if (blocksSection == null) return;

        int loadedCount = 0;
        // A LinkedHashMap keeps the file's order, so when two saved blocks are within 30 blocks of
        // each other, the one read first wins.
        Map<Location, ConfigurationSection> loadedLocations = new LinkedHashMap<>();

        for (String key : blocksSection.getKeys(false)) {
            try {
                ConfigurationSection blockSection = blocksSection.getConfigurationSection(key);
                if (blockSection == null) continue;

                String worldName = blockSection.getString("world");
                double x = blockSection.getDouble("x");
                double y = blockSection.getDouble("y");
                double z = blockSection.getDouble("z");
                // Missing values fall back to a light aura with radius 10.
                String type = blockSection.getString("type", "light_aura");
                int radius = blockSection.getInt("radius", 10);
                boolean active = blockSection.getBoolean("active", true);

                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    Bukkit.getLogger().warning("[AuraBlocks] Мир " + worldName + " не найден для блока " + key);
                    continue;
                }

                Location location = new Location(world, x, y, z);

                // A saved block that is now air would only deactivate itself on its first tick, so
                // it is left out here.
                if (location.getBlock().getType() == Material.AIR) {
                    Bukkit.getLogger().warning("[AuraBlocks] Блок на локации " + location + " отсутствует, пропускаем");
                    continue;
                }

                loadedLocations.put(location, blockSection);
                loadedCount++;
            } catch (Exception e) {
                Bukkit.getLogger().severe("[AuraBlocks] Ошибка при загрузке блока " + key + ": " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (Map.Entry<Location, ConfigurationSection> entry : loadedLocations.entrySet()) {
            try {
                Location location = entry.getKey();
                // Earlier entries are already active by now, so this check is against them.
                // Example: two saved blocks 20 blocks apart; the first activates, and the second
                // sees it at 20 ≤ 30 and is skipped.
                Location nearestActive = getNearestActiveAura(location);
                if (nearestActive != null) {
                    Bukkit.getLogger().info("[AuraBlocks] Блок на " + location + " не активирован - слишком близко к активному блоку на " + nearestActive);
                    continue;
                }
                ConfigurationSection blockSection = entry.getValue();
                String type = blockSection.getString("type", "light_aura");
                int radius = blockSection.getInt("radius", 10);

                // The sea lantern item only carries the radius to the activate method through its
                // persistent data.
                activateByType(type, createDummyAuraItem(radius), location);
            } catch (Exception e) {
                Bukkit.getLogger().severe("[AuraBlocks] Ошибка при активации блока: " + e.getMessage());
            }
        }
        // loadedCount counts blocks that passed the checks, and auraTasks.size counts those that
        // actually started, so the two numbers can differ.
        Bukkit.getLogger().info("[AuraBlocks] Загружено " + loadedCount + " аура-блоков (активировано: " + auraTasks.size() + ")");
    }

    /**
     * Same spacing rule as the second pass of loadAuraBlocks, applied to a single block, with a
     * log line after activating.
     */
    private void restoreAuraBlock(Location location, String type, int radius) {
        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Блок на " + location + " не восстановлен - нарушение минимального расстояния");
            return;
        }

        activateByType(type, createDummyAuraItem(radius), location);

        Bukkit.getLogger().info("[AuraBlocks] Восстановлен " + type + " блок на " + location);
    }

    /**
     * Unknown type strings do nothing, so no aura starts and nothing is logged.
     */
    private void activateByType(String type, ItemStack dummyItem, Location location) {
        switch (type) {
            case "light_aura" -> activateLightAura(dummyItem, location);
            case "death_aura" -> activateDeathAura(dummyItem, location);
            case "stranger_aura" -> activateStrangerAura(dummyItem, location);
            case "warmer_aura" -> activateWarmerAura(dummyItem, location);
            case "cooler_aura" -> activateCoolerAura(dummyItem, location);
            case "calming_aura" -> activateCalmingAura(dummyItem, location);
        }
    }

    /**
     * Writes the radius under the same aura_radius key that getAuraRadius reads, so the two must
     * keep the same key name and INTEGER type.
     */
    private ItemStack createDummyAuraItem(int radius) {
        ItemStack item = new ItemStack(Material.SEA_LANTERN);
        ItemMeta meta = item.getItemMeta();

        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER,
                radius
        );
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Saving has to come first, because deactivateAllAuras clears the maps the save reads; the
     * other order would write an empty aura-blocks section.
     */
    public void unloadAllAuraBlocks() {
        saveAuraBlocks();
        deactivateAllAuras();
        Bukkit.getLogger().info("[AuraBlocks] Все аура-блоки выгружены");
    }

    /**
     * The six activate methods share this sequence: read the radius, refuse if an active aura is
     * within 30 blocks, stop any old timer at the spot, start a 7-second timer, register the
     * location in all four maps, then switch off other active auras nearby.
     */
    public void activateLightAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        // A zero radius starts nothing.
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать световую ауру на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        // Cancels a timer still registered at this location so that two never run for one block.
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                // A broken block ends the aura on the next run, up to 7 seconds later.
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateLightAura(location);
                    return;
                }
                applyLightAuraEffects(location, rad);
            }
        };

        // No start delay and a period of 20 * 7 = 140 ticks, which is 7 seconds at 20 ticks per
        // second.
        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "light_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        // The new aura is already flagged active here, and deactivateAurasInRadius skips the
        // center itself.
        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.GLOW_SQUID_INK, location, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * Each deactivate method acts only when a timer is registered; otherwise it does nothing, with
     * no sound or particles. It cancels the timer, removes type and radius, and sets the flag to
     * false.
     */
    public void deactivateLightAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
            // The offset of 0.5, 1, 0.5 puts the smoke above the middle of the block, not at its
            // corner.
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Same sequence as activateLightAura, with the death effects and the wither sound.
     */
    public void activateDeathAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать ауру смерти на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateDeathAura(location);
                    return;
                }
                applyDeathAuraEffects(location, rad);
            }
        };

        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "death_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.ENTITY_WITHER_SPAWN, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.FLAME, location, 10, 0.2, 0.2, 0.2, 0);
        location.getWorld().spawnParticle(Particle.CRIMSON_SPORE, location, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * Same steps as deactivateLightAura, with the wither death sound.
     */
    public void deactivateDeathAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.ENTITY_WITHER_DEATH, 1.0f, 1.0f);
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Same sequence as activateLightAura, with the stranger effects.
     */
    public void activateStrangerAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать ауру смерти на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateStrangerAura(location);
                    return;
                }
                applyStrangerAuraEffects(location, rad);
            }
        };

        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "stranger_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.CLOUD, location, 10, 0.2, 0.2, 0.2, 0);
    }
    /**
     * Same steps as the other deactivate methods, with the illusioner sound.
     */
    public void deactivateStrangerAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.0f);
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Same sequence as activateLightAura; each run raises player temperature.
     */
    public void activateWarmerAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать ауру смерти на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateWarmerAura(location);
                    return;
                }
                applyWarmerEffects(location, rad);
            }
        };

        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "warmer_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.CLOUD, location, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * Same cleanup as the other deactivate methods.
     */
    public void deactivateWarmerAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.0f);
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Same sequence as activateLightAura; each run lowers player temperature.
     */
    public void activateCoolerAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать ауру смерти на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateCoolerAura(location);
                    return;
                }
                applyCoolerEffects(location, rad);
            }
        };

        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "cooler_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.CLOUD, location, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * Same cleanup as the other deactivate methods.
     */
    public void deactivateCoolerAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.0f);
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Same sequence as activateLightAura; each run adds sanity to every player in range.
     */
    public void activateCalmingAura(ItemStack item, Location location) {
        final int rad = getAuraRadius(item);
        if (rad == 0) return;

        Location nearestActive = getNearestActiveAura(location);
        if (nearestActive != null) {
            Bukkit.getLogger().info("[AuraBlocks] Не удалось активировать ауру смерти на " + location +
                    " - слишком близко к активной ауре на " + nearestActive);
            return;
        }

        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
        }

        BukkitRunnable auraTask = new BukkitRunnable() {
            public void run() {
                if (location.getBlock().getType() == Material.AIR) {
                    deactivateCalmingAura(location);
                    return;
                }
                applyCalmingEffects(location, rad);
            }
        };

        auraTask.runTaskTimer(Main.getInstance(), 0L, 20 * 7L);
        auraTasks.put(location, auraTask);
        auraLocations.put(location, "calming_aura");
        auraRadii.put(location, rad);
        auraActiveStatus.put(location, true);

        deactivateAurasInRadius(location);

        location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.0f);
        location.getWorld().spawnParticle(Particle.CLOUD, location, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * Same cleanup as the other deactivate methods.
     */
    public void deactivateCalmingAura(Location location) {
        if (auraTasks.containsKey(location)) {
            auraTasks.get(location).cancel();
            auraTasks.remove(location);
            auraLocations.remove(location);
            auraRadii.remove(location);
            auraActiveStatus.put(location, false);

            location.getWorld().playSound(location, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.0f);
            location.getWorld().spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * Clears all four maps, active flags included, so afterwards no location counts as active or
     * registered.
     */
    public void deactivateAllAuras() {
        for (BukkitRunnable task : auraTasks.values()) {
            task.cancel();
        }
        auraTasks.clear();
        auraLocations.clear();
        auraRadii.clear();
        auraActiveStatus.clear();
        Bukkit.getLogger().info("[AuraBlocks] Все ауры деактивированы");
    }


    /**
     * True when no registered aura in the same world lies within 30 blocks. Example: an aura
     * exactly 30.0 blocks away makes this false.
     */
    public boolean canPlaceAuraBlock(Location location) {
        return !isTooCloseToOtherAura(location);
    }

    /**
     * Returns null when no active aura lies within 30 blocks. Otherwise it returns a Russian
     * sentence with the aura type and the distance to one decimal place; a type with no
     * translation is shown as its raw name.
     */
    public String getNearestAuraInfo(Location location) {
        Location nearest = getNearestActiveAura(location);
        if (nearest != null) {
            double distance = location.distance(nearest);
            String type = auraLocations.get(nearest);
            return String.format("Ближайшая аура: %s на расстоянии %.1f блоков",
                    switch (type) {
                        case "light_aura" -> "световая";
                        case "death_aura" -> "смерти";
                        case "stranger_aura" -> "странников";
                        case "warmer_aura" -> "согревающая";
                        case "cooler_aura" -> "охлаждающая";
                        case "calming_aura" -> "успокаивающая";
                        default -> type;
                    },
                    distance);
        }
        return null;
    }

    /**
     * Effects last 20 * 20 = 400 ticks, which is 20 seconds, much longer than the 7-second period.
     * A player who stays in range keeps them without gaps, and a player who leaves loses them
     * about 20 seconds after the last refresh.
     */
    private void applyLightAuraEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);

        for (Player target : playersInRange) {
            if (Levels.getInstance().getFaction(target) == Levels.Faction.LIGHT) {
                // Amplifier 0 is effect level I; the two true flags make the effect ambient and
                // keep its particles visible.
                target.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 20 * 20, 0, true, true));
                target.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 20 * 20, 0, true, true));
                //Добавляем рассудок
                if(random.nextDouble() <= 0.1){
                    Main.getInstance().getSanitySystem().addSanity(target,5);
                }
            } else {
                target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 20, 0));
            }
            spawnParticles(Particle.GLOW, target);
        }
    }

    /**
     * DEATH faction players get Strength I; everyone else in range gets Slowness I, both lasting
     * 20 seconds.
     */
    private void applyDeathAuraEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);

        for (Player target : playersInRange) {
            if (Levels.getInstance().getFaction(target) == Levels.Faction.DEATH) {
                target.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 20, 0, true, true));
            } else {
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 20, 0, true, true));
            }
            spawnParticles(Particle.RAID_OMEN, target);
        }
    }

    /**
     * STRANGER faction players get Speed and Invisibility; everyone else in range is made to glow,
     * which shows them through walls.
     */
    private void applyStrangerAuraEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);

        for (Player target : playersInRange) {
            if (Levels.getInstance().getFaction(target) == Levels.Faction.STRANGER) {
                target.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 20, 0, true, true));
                target.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 20 * 20, 0, true, true));
            } else {
                target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 20 * 20, 0));
            }
            spawnParticles(Particle.CLOUD, target);
        }
    }
    /**
     * Each run adds 0.1 to the stored temperature; a player who stays in range for 10 runs, which
     * is 70 seconds, ends up 1.0 warmer.
     */
    private void applyWarmerEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);

        for (Player target : playersInRange) {
            Main.getInstance().getTemperatureManager().setPlayerTemperature(target.getUniqueId(), Main.getInstance().getTemperatureManager().getPlayerTemperature(target.getUniqueId())+0.1);
            spawnParticles(Particle.CAMPFIRE_COSY_SMOKE, target);
        }
    }

    /**
     * Mirror of applyWarmerEffects: 0.1 lower per 7-second run.
     */
    private void applyCoolerEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);

        for (Player target : playersInRange) {
            Main.getInstance().getTemperatureManager().setPlayerTemperature(target.getUniqueId(), Main.getInstance().getTemperatureManager().getPlayerTemperature(target.getUniqueId())-0.1);
            spawnParticles(Particle.ENCHANTED_HIT, target);
        }
    }

    /**
     * Unlike the light aura, every player in range gains 5 sanity on every run, whatever their
     * faction.
     */
    private void applyCalmingEffects(Location location, int radius) {
        List<Player> playersInRange = HelpfulMethods.getPlayersInRadiusByLocation(location, radius);
        for (Player target : playersInRange) {
            //Добавляем рассудок
            Main.getInstance().getSanitySystem().addSanity(target, 5);
            spawnParticles(Particle.GLOW, target);
        }
    }

    /**
     * Returns null when the item is null, has no meta, or has no integer under the plugin's
     * aura_radius key; otherwise it returns the stored radius.
     */
    public static Integer getAuraRadius(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        NamespacedKey radiusKey = new NamespacedKey(Main.getInstance(), "aura_radius");
        if (pdc.has(radiusKey, PersistentDataType.INTEGER)) {
            return pdc.get(radiusKey, PersistentDataType.INTEGER);
        }

        return null;
    }

    /**
     * Particles appear at a random point 2 to 8 blocks from the player, not on the player.
     */
    private void spawnParticles(Particle type, Player player) {
        Location loc = getRandomNearbyLocation(player.getLocation(), 2, 8);
        loc.getWorld().spawnParticle(type, loc, 10, 0.2, 0.2, 0.2, 0);
    }

    /**
     * The distance is uniform between minRadius and maxRadius, and the direction is a uniform
     * angle. Example: min 2, max 8 and a random value of 0.5 give 5 blocks; an angle of 0 gives dx
     * 5 and dz 0.
     */
    private Location getRandomNearbyLocation(Location center, int minRadius, int maxRadius) {
        double radius = minRadius + Math.random() * (maxRadius - minRadius);
        double angle = Math.random() * 2 * Math.PI;
        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;
        Location loc = center.clone().add(dx, 0, dz);
        // The height is reset to the center's height plus a value from -1 up to just under 1.
        loc.setY(center.getY() + Math.random() * 2 - 1);
        return loc;
    }

    /**
     * Each getter returns a copy of its map, so callers cannot add or remove entries in the live
     * state.
     */
    public Map<Location, String> getAuraLocations() {
        return new HashMap<>(auraLocations);
    }

    public Map<Location, Integer> getAuraRadii() {
        return new HashMap<>(auraRadii);
    }

    public Map<Location, Boolean> getAuraActiveStatus() {
        return new HashMap<>(auraActiveStatus);
    }

    /**
     * Counts running timers only.
     */
    public int getActiveAuraCount() {
        return auraTasks.size();
    }

    /**
     * Deactivation removes a location from auraLocations too, so this also counts only auras that
     * are still registered.
     */
    public int getTotalAuraCount() {
        return auraLocations.size();
    }

    /**
     * Only delegates to saveAuraBlocks, so nothing is stopped.
     */
    public void forceSave() {
        saveAuraBlocks();
    }
}
