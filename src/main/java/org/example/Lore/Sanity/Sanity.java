/*
 * Keeps a sanity score for each player in memory, copies it into playersanity.yml, and changes it
 * through a timed drain and through game events. The constructor loads the file into the maps and
 * then starts two repeating tasks. One is a drain run every 3600 ticks; the other is an idle
 * checker run every 200 ticks. Every change goes through setSanity, which clamps the value, saves
 * the file at once and rolls random effects for the new score. Move events record when a player
 * last changed block, and the idle checker uses that to flag players who have stood still for five
 * minutes; the drain then reads this flag for the amulet bonus.
 */
package org.example.Lore.Sanity;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory.CalmingAmulet;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class Sanity implements Listener {

    private final Main plugin;
    /**
     * Sanity per player UUID. loadAllPlayerData fills it with every UUID found in the file, so it
     * also holds players who are offline; getSanity treats a missing entry as 100.
     */
    private final Map<UUID, Integer> playerSanity = new HashMap<>();
    private final Random random = new Random();
    /**
     * Wall-clock milliseconds of each player's last sacrifice, compared with
     * SACRIFICE_IMMUNITY_DURATION in hasSacrificeImmunity.
     */
    private final Map<UUID, Long> lastSacrificeTime = new HashMap<>();
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, so the drain task skips a player for twenty minutes after a
     * sacrifice.
     */
    private final long SACRIFICE_IMMUNITY_DURATION = 20 * 60 * 1000;

    // Для системы АФК
    private final Map<UUID, Location> lastBlockLocation = new HashMap<>();
    /**
     * Time in ms when the player last entered a different block; there is no entry until
     * updatePlayerLocation first runs for them.
     */
    private final Map<UUID, Long> lastBlockMoveTime = new HashMap<>();
    /**
     * A key here means the player counts as idle; the value is when the idle checker first saw
     * five minutes without a block change.
     */
    private final Map<UUID, Long> afkStartTime = new HashMap<>();

    // Файл для хранения рассудка
    private File sanityFile;
    /**
     * YAML tree holding "sanity.<uuid>" ints and "lastSacrifice.<uuid>" longs; saveSanityConfig
     * writes it to sanityFile.
     */
    private FileConfiguration sanityData;

    /**
     * Order matters here: the file must be open before loadAllPlayerData reads it, and the maps
     * must be filled before the repeating tasks start reading them.
     */
    public Sanity(Main plugin) {
        this.plugin = plugin;
        setupSanityData();
        loadAllPlayerData(); // Загружаем данные всех игроков
        startSanityDrain();
        startAFKChecker();
    }

    private void setupSanityData() {
        sanityFile = new File(plugin.getDataFolder(), "playersanity.yml");
        if (!sanityFile.exists()) {
            // If no file exists yet, the bundled resource of the same name is copied out; the
            // false flag stops it from overwriting a file that is already there.
            plugin.saveResource("playersanity.yml", false);
        }
        sanityData = YamlConfiguration.loadConfiguration(sanityFile);
    }

    private void loadAllPlayerData() {
        // Загружаем рассудок всех игроков из файла
        if (sanityData.getConfigurationSection("sanity") != null) {
            // getKeys(false) returns only the direct children, so each key should be a UUID
            // string; a malformed key is logged and skipped instead of stopping the whole load.
            for (String uuidString : sanityData.getConfigurationSection("sanity").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    // Falls back to 100 when the stored value is not an int.
                    int sanity = sanityData.getInt("sanity." + uuidString, 100);
                    playerSanity.put(uuid, sanity);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Неверный UUID в playersanity.yml: " + uuidString);
                }
            }
        }

        // Загружаем жертвоприношения
        if (sanityData.getConfigurationSection("lastSacrifice") != null) {
            for (String uuidString : sanityData.getConfigurationSection("lastSacrifice").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    long lastSacrifice = sanityData.getLong("lastSacrifice." + uuidString, 0L);
                    lastSacrificeTime.put(uuid, lastSacrifice);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Неверный UUID в playersanity.yml: " + uuidString);
                }
            }
        }
    }

    /**
     * Called on join. A saved entry overrides whatever is in memory. A player with no entry gets
     * 120 if in the LIGHT faction, otherwise 100, and this is written to disk at once so later
     * loads find it.
     */
    public void loadPlayerData(Player player) {
        UUID uuid = player.getUniqueId();
        String uuidString = uuid.toString();

        // Проверяем, есть ли сохраненные данные для этого игрока
        if (sanityData.isSet("sanity." + uuidString)) {
            int sanity = sanityData.getInt("sanity." + uuidString, 100);
            playerSanity.put(uuid, sanity);
        } else {
            // Если данных нет, устанавливаем стандартный рассудок
            int defaultSanity = Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT ? 120 : 100;
            playerSanity.put(uuid, defaultSanity);
            savePlayerData(uuid); // Сохраняем новые данные
        }

        // Загружаем время последнего жертвоприношения
        if (sanityData.isSet("lastSacrifice." + uuidString)) {
            long lastSacrifice = sanityData.getLong("lastSacrifice." + uuidString, 0L);
            lastSacrificeTime.put(uuid, lastSacrifice);
        }
    }

    /**
     * Writes both entries for one player and then saves the whole file synchronously, so every
     * sanity change costs a full file write.
     */
    public void savePlayerData(UUID uuid) {
        // Сохраняем рассудок
        sanityData.set("sanity." + uuid.toString(), playerSanity.get(uuid));

        // Сохраняем время последнего жертвоприношения (если есть)
        Long sacrificeTime = lastSacrificeTime.get(uuid);
        // The sacrifice key is written only when a time is cached; if none is cached, the entry
        // already in the file is left as it is.
        if (sacrificeTime != null) {
            sanityData.set("lastSacrifice." + uuid.toString(), sacrificeTime);
        }

        saveSanityConfig();
    }

    /**
     * An IO failure is only logged, so callers go on with the in-memory data unchanged.
     */
    private void saveSanityConfig() {
        try {
            sanityData.save(sanityFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Не удалось сохранить playersanity.yml: " + e.getMessage());
        }
    }

    /**
     * Puts every cached value into the tree and saves once, whereas saveAllData saves the file
     * once per player.
     */
    public void saveAllSanityData() {
        for (UUID uuid : playerSanity.keySet()) {
            sanityData.set("sanity." + uuid.toString(), playerSanity.get(uuid));
        }
        for (UUID uuid : lastSacrificeTime.keySet()) {
            sanityData.set("lastSacrifice." + uuid.toString(), lastSacrificeTime.get(uuid));
        }
        saveSanityConfig();
    }

    /**
     * Returns 100 for unknown players whatever their faction, unlike loadPlayerData, which gives
     * LIGHT players 120.
     */
    public int getSanity(UUID uuid) {
        return playerSanity.getOrDefault(uuid, 100);
    }

    /**
     * Clamps to the range 0 to max. For example, a LIGHT player at 115 given 125 is stored as 120,
     * a non-LIGHT player is stored as 100, and -7 becomes 0 for both.
     */
    public void setSanity(Player player, int amount) {
        // Для LIGHT - 120, для остальных - 100
        int max = Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT ? 120 : 100;
        playerSanity.put(player.getUniqueId(), Math.min(max, Math.max(0, amount)));

        // Сохраняем изменения сразу при изменении рассудка
        savePlayerData(player.getUniqueId());

        // Bukkit.getPlayer returns null for a player who is not online, and checkSanityEffects
        // returns early in that case.
        checkSanityEffects(Bukkit.getPlayer(player.getUniqueId()));
    }

    /**
     * The current value is read before the change, so the action bar shows the real before and
     * after values. A non-LIGHT player at 98 given +5 sees "+5 (98 → 100)" because of the clamp.
     * Negative amounts already carry their minus sign, so only the red colour code is added.
     */
    public void addSanity(Player player, int amount) {
        int current = getSanity(player.getUniqueId());
        int newSanity = current + amount;
        setSanity(player, newSanity);

        // Показываем сообщение игроку об изменении рассудка
        player.sendActionBar("§7Рассудок: " + (amount > 0 ? "§a+" : "§c") + amount
                + " §7(§e" + current + " → " + getSanity(player.getUniqueId()) + "§7)");
    }

    /**
     * Starts at once, then runs every 3600 ticks (three minutes at the normal 20 ticks per
     * second). Each run works out a drain for every online player and applies it through
     * addSanity, so each run also rolls the effects.
     */
    private void startSanityDrain() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();
                    // Baseline loss of 1 per run before any modifiers.
                    int drain = 1;

                    // Immune and creative players are skipped entirely, so they get no action bar
                    // and no effect roll.
                    if (hasSacrificeImmunity(uuid) || player.getGameMode() == GameMode.CREATIVE) {
                        continue;
                    }

                    if (player.getWorld().getEnvironment() == World.Environment.NETHER) {
                        drain += 2;
                    }

                    // Uses the light level of the block at the player's feet.
                    if (player.getLocation().getBlock().getLightLevel() < 5) {
                        drain += 1;
                    }

                    if (plugin.getTemperatureManager().getPlayerTemperature(uuid) < 33.0) {
                        drain += 1;
                    }

                    if (plugin.getDarknessEvent().isActive()) {
                        drain += 2;
                    }

                    // LIGHT players who pass hasLevel(player, 1) lose 2 points of drain. Other
                    // LIGHT players get drain scaled by 0.7 and truncated toward zero, so 3
                    // becomes 2 and 1 becomes 0.
                    if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
                        if (Main.getInstance().hasLevel(player, 1)) {
                            drain -= 2;
                        } else {
                            drain = (int) (drain * 0.7);
                        }
                    }

                    if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER) {
                        // The player counts as alone if no other online player is in the same
                        // world within 500 blocks. Comparing against 250,000 avoids a square root.
                        // The world check comes first because distanceSquared throws for locations
                        // in different worlds.
                        boolean isAlone = Bukkit.getOnlinePlayers().stream()
                                .filter(other -> !other.equals(player))
                                .noneMatch(other -> other.getWorld().equals(player.getWorld())
                                        && other.getLocation().distanceSquared(player.getLocation()) <= 500 * 500);

                        if (isAlone) {
                            drain -= 1;
                        }
                    }

                    // Only players flagged idle by the idle checker are tested. A new
                    // CalmingAmulet object is built on every check.
                    if (afkStartTime.containsKey(player.getUniqueId())) {
                        CalmingAmulet amulet = new CalmingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                        if (amulet.isActive(player)) {
                            drain -= 5;
                        }
                    }

                    // Clamps the drain to the range -1 to 5. Nether + darkness + cold + active
                    // darkness event gives 1+2+1+1+2 = 7, capped at 5. An idle amulet wearer with
                    // drain 1 gets -4, raised to -1, and so gains 1.
                    if (drain > 5) drain = 5;
                    if (drain < -1) drain = -1;

                    // The drain is negated, so a positive drain lowers sanity and -1 raises it.
                    addSanity(player, -drain);
                }
            }
        }.runTaskTimer(plugin, 0L, 60 * 60L);
    }

    /**
     * Starts at once and runs every 200 ticks (ten seconds); it only reads the timestamps that
     * updatePlayerLocation records.
     */
    private void startAFKChecker() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long fiveMinutes = 5 * 60 * 1000;

                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();

                    // Creative and spectator players are skipped, so any idle flag they have stays
                    // unchanged.
                    if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                        continue;
                    }

                    Long lastMoveTime = lastBlockMoveTime.get(uuid);
                    // With no movement record yet, the current block becomes the starting point
                    // and the idle clock starts now.
                    if (lastMoveTime == null) {
                        updatePlayerLocation(player);
                        continue;
                    }

                    long timeSinceLastMove = currentTime - lastMoveTime;

                    // The idle start time is stored only on first detection. If the player moved
                    // within the last five minutes, the flag is cleared here silently, unlike in
                    // updatePlayerLocation, which sends a message.
                    if (timeSinceLastMove >= fiveMinutes) {
                        if (!afkStartTime.containsKey(uuid)) {
                            afkStartTime.put(uuid, currentTime);
                        }
                    } else {
                        if (afkStartTime.containsKey(uuid)) {
                            afkStartTime.remove(uuid);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 10 * 20L);
    }

    /**
     * Compares floored block coordinates, so turning the head or moving inside one block does not
     * reset the idle timer.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        Location from = event.getFrom();
        Location to = event.getTo();

        if (to == null) {
            return;
        }

        Location fromBlock = new Location(from.getWorld(), from.getBlockX(), from.getBlockY(), from.getBlockZ());
        Location toBlock = new Location(to.getWorld(), to.getBlockX(), to.getBlockY(), to.getBlockZ());

        if (!fromBlock.equals(toBlock)) {
            updatePlayerLocation(player);
        }
    }

    /**
     * Stores the block-aligned location and a timestamp only when the block differs from the last
     * stored one. When that ends idle status, it clears the flag and tells the player.
     */
    private void updatePlayerLocation(Player player) {
        UUID uuid = player.getUniqueId();
        Location currentLocation = player.getLocation();

        Location blockLocation = new Location(
                currentLocation.getWorld(),
                currentLocation.getBlockX(),
                currentLocation.getBlockY(),
                currentLocation.getBlockZ()
        );

        Location lastLocation = lastBlockLocation.get(uuid);

        if (lastLocation == null || !isSameBlockLocation(lastLocation, blockLocation)) {
            lastBlockLocation.put(uuid, blockLocation);
            lastBlockMoveTime.put(uuid, System.currentTimeMillis());

            if (afkStartTime.containsKey(uuid)) {
                afkStartTime.remove(uuid);
                player.sendMessage(ChatColor.YELLOW + "Вы вышли из состояния спокойствия");
            }
        }
    }

    /**
     * Compares the world and the integer block coordinates only; yaw and pitch are ignored.
     */
    private boolean isSameBlockLocation(Location loc1, Location loc2) {
        return loc1.getWorld().equals(loc2.getWorld()) &&
                loc1.getBlockX() == loc2.getBlockX() &&
                loc1.getBlockY() == loc2.getBlockY() &&
                loc1.getBlockZ() == loc2.getBlockZ();
    }

    /**
     * For example, a sacrifice five minutes ago gives 300,000 < 1,200,000, so the player is
     * immune; once twenty minutes have passed, the drain applies again.
     */
    private boolean hasSacrificeImmunity(UUID uuid) {
        Long lastSacrifice = lastSacrificeTime.get(uuid);
        if (lastSacrifice == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        return (currentTime - lastSacrifice) < SACRIFICE_IMMUNITY_DURATION;
    }

    /**
     * Loads the data first, then seeds the movement state so the idle clock counts from the moment
     * of joining.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        loadPlayerData(player); // Загружаем или создаем данные игрока
        updatePlayerLocation(player);
    }

    /**
     * Saves, then drops only the movement and idle state; the sanity and sacrifice entries stay in
     * memory.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Сохраняем данные игрока при выходе
        savePlayerData(uuid);

        // Очищаем временные данные
        lastBlockLocation.remove(uuid);
        lastBlockMoveTime.remove(uuid);
        afkStartTime.remove(uuid);
    }

    @EventHandler
    public void onKill(EntityDeathEvent e) {
        // Reacts only when the victim is a player and a player made the kill; a DEATH faction
        // killer loses 5, anyone else loses 10.
        if (e.getEntity() instanceof Player && e.getEntity().getKiller() != null) {
            Player killer = e.getEntity().getKiller();

            if (Levels.getInstance().getFaction(killer) == Levels.Faction.DEATH) {
                addSanity(killer, -5);
            } else {
                addSanity(killer, -10);
            }
        }
    }

    // Обработчик жертвоприношения (вызывать из системы жертвоприношений)
    public void onSacrifice(Player player) {
        // addSanity saves before the timestamp is set, so the second save here is what writes the
        // new sacrifice time to disk. The twenty-minute drain immunity starts from this moment.
        addSanity(player, 50);
        // Записываем время жертвоприношения
        lastSacrificeTime.put(player.getUniqueId(), System.currentTimeMillis());
        // Сохраняем данные
        savePlayerData(player.getUniqueId());
    }

    @EventHandler
    public void onAnimalBreed(EntityBreedEvent event) {
        LivingEntity breederEntity = event.getBreeder(); // здесь может быть null

        // Преобразуем LivingEntity в Player, если это возможно
        if (breederEntity instanceof Player player) {
            // Only a breeder that is a player gains 3; other breeders are ignored.
            addSanity(player, 3);
            return;
        }
    }

    @EventHandler
    public void onAnimalTame(EntityTameEvent event) {
        // Taming gains 10 only when the owner is a player.
        if (event.getOwner() instanceof Player player) {
            addSanity(player, 10);
        }
    }

    @EventHandler
    public void onPlayerTrade(PlayerTradeEvent event) {
        Player player = event.getPlayer();

        // Each trade event gives exactly 1 sanity.
        addSanity(player, 1);
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        int sanity = getSanity(event.getPlayer().getUniqueId());
        if (item == null) return;

        // The 20% roll happens for every consumed item, but the effect applies only at sanity 20
        // or below; INSTANT_DAMAGE for one tick at amplifier 0 is a single hit of level I.
        if (random.nextDouble() < 0.2) {
            if (sanity <= 20){
                event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 0));
                event.getPlayer().sendMessage(ChatColor.DARK_RED + "Вам кажется, что вы едите сырую, мерзкую плоть.");
            }
        }
    }

    /**
     * The tier is the first matching threshold: 20 or less, 40 or less, 60 or less, 80 or less, or
     * 101 and above; scores from 81 to 100 have no effects. For example, 35 falls into the second
     * tier. This runs on every setSanity, including gains and each drain run.
     */
    private void checkSanityEffects(Player player) {
        if (player == null) return;
        int sanity = getSanity(player.getUniqueId());

        if (sanity <= 20) {
            if (random.nextDouble() < 0.3) {
                // nextInt(3) picks 0 to 2, one of three effects lasting 600 ticks (30 seconds).
                int effectType = random.nextInt(3);
                switch (effectType) {
                    case 0 -> player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 30, 0));
                    case 1 -> player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 30, 0));
                    case 2 -> player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 20 * 30, 0));
                }
            }

            if (random.nextDouble() < 0.5) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
            }

            // A 70% roll for two spawns plus an independent 30% roll for one more, so each call
            // spawns 0 to 3 creatures.
            if (random.nextDouble() < 0.7) {
                spawnNightmareCreatures(player);
                spawnNightmareCreatures(player);
            }

            if (random.nextDouble() < 0.3) {
                spawnNightmareCreatures(player);
            }

            // At this tier, one of the five messages is always sent.
            int i = random.nextInt(5);
            switch (i) {
                case 0 ->
                        player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Смерть всё ближе.");
                case 1 ->
                        player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Покорись, или будь убит.");
                case 2 -> player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Жертвы...");
                case 3 -> player.sendMessage(ChatColor.DARK_RED + "Затмение жаждет свежей крови.");
                case 4 -> player.sendMessage(ChatColor.DARK_RED + "Вы чувствуете, как самообладание покидает вас.");
            }

            // DEATH faction players also have a 50% chance of Speed or Strength for 30 seconds.
            if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
                if (random.nextDouble() < 0.5) {
                    int effectType = random.nextInt(2);
                    switch (effectType) {
                        case 0 -> player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 30, 0));
                        case 1 -> player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 30, 0));
                    }
                }
            }

            if (random.nextDouble() < 0.35) {
                player.sendMessage(ChatColor.RED + "Вы случайно раните себя");
                player.damage(5);
            }

        } else if (sanity <= 40) {
            // Everything in this tier is nested inside the 10% roll, so the later chances depend
            // on it: blindness is 0.1 × 0.3 = 3% per call overall.
            if (random.nextDouble() < 0.1) {
                int effectType = random.nextInt(2);
                switch (effectType) {
                    case 0 -> player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 30, 0));
                    case 1 -> player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 30, 0));
                }

                if (random.nextDouble() < 0.3) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
                }

                if (random.nextDouble() < 0.3) {
                    spawnNightmareCreatures(player);

                    int i = random.nextInt(3);
                    switch (i) {
                        case 0 ->
                                player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Смерть ... ближе.");

                        case 1 -> player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Покорись....");

                        case 2 -> player.sendMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.DARK_RED + "Жертвы...");
                    }
                }

                if (random.nextDouble() < 0.25) {
                    player.sendMessage(ChatColor.RED + "Вы случайно раните себя");
                    player.damage(2);
                }
            }
        } else if (sanity <= 60) {
            if (random.nextDouble() < 0.05) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 30, 0));
            }

            if (random.nextDouble() < 0.1) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
            }

            // rnd is drawn whether or not the 40% message roll succeeds.
            int rnd = random.nextInt(2);

            if (random.nextDouble() < 0.4) {
                switch (rnd) {
                    case 0 ->
                            player.sendMessage(ChatColor.DARK_RED + "Вы слышите неразличимый шёпот. Он сводит вас с ума");
                    case 1 ->
                            player.sendMessage(ChatColor.DARK_RED + "Вам хочется скрыться от ездесущего взгляда божества.");
                }
            }


            if (random.nextDouble() < 0.1) {
                player.sendMessage(ChatColor.RED + "Вы случайно раните себя");
                player.damage(2);
            }
        } else if (sanity <= 80) {
            if (random.nextDouble() < 0.05) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
            }

            if (random.nextDouble() < 0.2) {
                int i = random.nextInt(2);
                switch (i) {
                    case 0 -> player.sendMessage(ChatColor.YELLOW + "Ваш рассудок начинает падать.");
                    case 1 -> player.sendMessage(ChatColor.YELLOW + "Следите за собой, чтобы не стало хуже.");
                }
            }
        } else if (sanity >= 101) {
            // Reachable only with a stored value above 100, which setSanity allows only for LIGHT
            // players.
            if (random.nextDouble() < 0.2) {
                // Amplifier 1 means level II.
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
            }

            if (random.nextDouble() < 0.3) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 200, 1));
            }

            if (random.nextDouble() < 0.3) {
                int rnd = random.nextInt(3);
                switch (rnd) {
                    case 0 -> player.sendMessage(ChatColor.AQUA + "Ваши молитвы вас успокаивают...");
                    case 1 -> player.sendMessage(ChatColor.AQUA + "Затмение стыдливо отводит взгляд от вас.");
                    case 2 -> player.sendMessage(ChatColor.AQUA + "Солнце может вернуться. Вы в этом уверены.");
                }
            }
        }

    }

    /**
     * Offsets x and z each by -2 to 2 at the player's height, then spawns one of three SanityMobs
     * types chosen at random.
     */
    private void spawnNightmareCreatures(Player player) {
        Location loc = player.getLocation().add(
                random.nextInt(5) - 2,
                0,
                random.nextInt(5) - 2
        );

        int type = random.nextInt(3);
        switch (type) {
            case 0 -> SanityMobs.spawnAshZombie(loc);
            case 1 -> SanityMobs.spawnAshVex(loc);
            case 2 -> SanityMobs.spawnAshSkeleton(loc);
        }
    }

    /**
     * Calls savePlayerData for each cached UUID, so the file is written once per player, unlike
     * the single write in saveAllSanityData.
     */
    public void saveAllData() {
        for (UUID uuid : playerSanity.keySet()) {
            savePlayerData(uuid);
        }
        plugin.getLogger().info("Все данные о рассудке сохранены");
    }
}
