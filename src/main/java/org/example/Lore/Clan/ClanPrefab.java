/*
 * Keeps every clan in memory in a map keyed by the lower-cased clan name and mirrors it into
 * clans.yml in the plugin data folder. The constructor makes sure the folder and file exist, loads
 * the YAML and rebuilds the map through loadClans. Each method that changes a clan edits its
 * ClanData and then calls saveData, which rewrites every clan and saves the whole file. Lookups by
 * player scan all clans one by one. createClan and addMemberToClan both refuse a player who is
 * already in some clan, and joining also needs a matching faction unless the player is STRANGER.
 */
package org.example.Lore.Clan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class ClanPrefab {

    Main main;

    // Внутренний класс для хранения данных клана
    public static class ClanData {
        /**
         * The name keeps the case given at creation: the outer map keys it lower-cased, while the
         * YAML section uses this original form.
         */
        private final String name;
        private final UUID owner;
        private boolean open; // Изменяемое поле
        private Levels.Faction faction; // Изменяемое поле
        /**
         * The constructor puts the owner in members, so the owner counts as a member for isMember
         * and getPlayerClan but is not put in officers.
         */
        private final Set<UUID> members;
        private final Set<UUID> officers;
        /**
         * Not final so that loadClans can overwrite the construction time with the timestamp
         * stored in the file.
         */
        private long created;

        public ClanData(String name, UUID owner, boolean open, Levels.Faction faction) {
            this.name = name;
            this.owner = owner;
            this.open = open;
            this.faction = faction;
            this.members = new HashSet<>();
            this.officers = new HashSet<>();
            this.members.add(owner);
            this.created = System.currentTimeMillis();
        }

        // Геттеры
        public String getName() { return name; }
        public UUID getOwner() { return owner; }
        public boolean isOpen() { return open; }
        public Levels.Faction getFaction() { return faction; }
        /**
         * Both getters hand out copies, so editing the returned set changes nothing; membership
         * changes must go through addMember, removeMember, addOfficer and removeOfficer.
         */
        public Set<UUID> getMembers() { return new HashSet<>(members); }
        public Set<UUID> getOfficers() { return new HashSet<>(officers); }
        public long getCreated() { return created; }

        public void setOpen(boolean open) { this.open = open; }

        public void setFaction(Levels.Faction faction) { this.faction = faction; }

        public void addMember(UUID playerId) {
            members.add(playerId);
        }

        public void removeMember(UUID playerId) {
            // Dropping the officer rank together with membership keeps officers a subset of
            // members.
            members.remove(playerId);
            officers.remove(playerId);
        }

        public boolean isMember(UUID playerId) {
            return members.contains(playerId);
        }

        public void addOfficer(UUID playerId) {
            // Non-members are ignored, which keeps officers a subset of members.
            if (members.contains(playerId)) {
                officers.add(playerId);
            }
        }

        public void removeOfficer(UUID playerId) {
            officers.remove(playerId);
        }
    }

    private Levels.Faction faction;
    private boolean type;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    /**
     * Lower-cased keys make names case-insensitive, so "Wolves" and "wolves" refer to the same
     * clan.
     */
    private final Map<String, ClanData> clans = new HashMap<>();

    public ClanPrefab(Main plugin) {
        this.main = plugin;
        // Создаем папку плагина, если её нет
        File pluginFolder = plugin.getDataFolder();
        if (!pluginFolder.exists()) {
            pluginFolder.mkdirs();
        }

        // Создаем файл данных
        this.dataFile = new File(pluginFolder, "clans.yml");
        // If createNewFile throws, the error is logged and construction still goes on to load the
        // configuration.
        if (!dataFile.exists()) {
            try {
                if (dataFile.createNewFile()) {
                    Bukkit.getLogger().info("[Clans] Создан новый файл clans.yml");
                }
            } catch (IOException e) {
                Bukkit.getLogger().severe("[Clans] Не удалось создать clans.yml: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Загружаем конфигурацию
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Must run after dataConfig is assigned, because loadClans reads it.
        loadClans(); // Загрузка кланов
    }
    public void loadClans() {
        // Clearing first makes a reload replace the map instead of merging into it.
        clans.clear();

        // With no clans section, an empty one is created and the method returns with an empty map,
        // skipping the count log at the end.
        if (dataConfig.getConfigurationSection("clans") == null) {
            dataConfig.createSection("clans");
            return;
        }

        // getKeys(false) gives only the direct children, which are the clan names as they were
        // saved.
        for (String clanName : dataConfig.getConfigurationSection("clans").getKeys(false)) {
            String path = "clans." + clanName + ".";

            // A missing owner (fromString(null) throws NullPointerException), a bad owner UUID or
            // an unknown faction name (valueOf throws IllegalArgumentException) skips only that
            // clan and logs a warning.
            try {
                // Загружаем владельца
                UUID owner = UUID.fromString(dataConfig.getString(path + "owner"));

                // Загружаем статус
                boolean open = dataConfig.getBoolean(path + "open", true);

                // Загружаем фракцию with fallback
                Levels.Faction faction = Levels.Faction.valueOf(
                        dataConfig.getString(path + "faction", "NEUTRAL")
                );

                // Создаем объект клана
                ClanData clan = new ClanData(clanName, owner, open, faction);
                // The stored timestamp wins; when the key is absent, the time set by the
                // constructor is kept.
                clan.created = dataConfig.getLong(path + "created", clan.getCreated());

                // Загружаем участников
                List<String> memberList = dataConfig.getStringList(path + "members");
                // Bad entries are skipped one at a time. The owner is already present from the
                // constructor, so listing it again is harmless in the set.
                for (String memberId : memberList) {
                    try {
                        UUID uuid = UUID.fromString(memberId);
                        clan.addMember(uuid);
                    } catch (IllegalArgumentException e) {
                        Bukkit.getLogger().warning("Неверный UUID участника в клане " + clanName + ": " + memberId);
                    }
                }

                // Загружаем офицеров
                List<String> officerList = dataConfig.getStringList(path + "officers");
                for (String officerId : officerList) {
                    try {
                        UUID uuid = UUID.fromString(officerId);
                        // Officers missing from the member list are dropped.
                        if (clan.isMember(uuid)) {
                            clan.addOfficer(uuid);
                        }
                    } catch (IllegalArgumentException e) {
                        Bukkit.getLogger().warning("Неверный UUID офицера в клане " + clanName + ": " + officerId);
                    }
                }

                clans.put(clanName.toLowerCase(), clan);
            } catch (Exception e) {
                Bukkit.getLogger().warning("Ошибка загрузки клана " + clanName + ": " + e.getMessage());
            }
        }

        Bukkit.getLogger().info("Загружено " + clans.size() + " кланов");
    }

    /**
     * Writes each clan under its original name, overwriting keys that are already set, then saves
     * the file. On an IOException the error is only logged and the in-memory state is kept.
     */
    private void saveData() {
        for (Map.Entry<String, ClanData> entry : clans.entrySet()) {
            ClanData clan = entry.getValue();
            // The path uses the stored display name, not the lower-cased map key.
            String path = "clans." + clan.getName() + ".";

            dataConfig.set(path + "owner", clan.getOwner().toString());
            dataConfig.set(path + "open", clan.isOpen());
            dataConfig.set(path + "faction", clan.getFaction().name());
            dataConfig.set(path + "created", clan.getCreated());

            // Сохраняем участников
            List<String> memberList = new ArrayList<>();
            for (UUID member : clan.getMembers()) {
                memberList.add(member.toString());
            }
            dataConfig.set(path + "members", memberList);

            // Сохраняем офицеров
            List<String> officerList = new ArrayList<>();
            for (UUID officer : clan.getOfficers()) {
                officerList.add(officer.toString());
            }
            dataConfig.set(path + "officers", officerList);
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            Bukkit.getLogger().severe("Не удалось сохранить clans.yml: " + e.getMessage());
        }
    }

    public void createClan(String name, UUID ownerId, boolean open, Levels.Faction faction) {
        // The duplicate check ignores case and returns silently; the method is void, so the caller
        // cannot tell a refused create from a successful one.
        if (clans.containsKey(name.toLowerCase())) {
            return;
        }

        // Проверяем, не в клане ли уже игрок
        for (ClanData clan : clans.values()) {
            if (clan.isMember(ownerId)) {
                return;
            }
        }

        ClanData clan = new ClanData(name, ownerId, open, faction);
        clans.put(name.toLowerCase(), clan);
        saveData();
    }

    public boolean setClanOpenStatus(String clanName, boolean isOpen) {
        ClanData clan = getClan(clanName);
        // false means no clan has that name, case-insensitively.
        if (clan == null) return false;

        clan.setOpen(isOpen);
        saveData();
        return true;
    }

    public ClanData getClan(String name) {
        return clans.get(name.toLowerCase());
    }

    public ClanData getPlayerClan(UUID playerId) {
        // Returns the first matching clan in HashMap iteration order.
        for (ClanData clan : clans.values()) {
            if (clan.isMember(playerId)) {
                return clan;
            }
        }
        return null;
    }

    public String getPlayerClanName(UUID playerId) {
        ClanData clan = getPlayerClan(playerId);
        return clan != null ? clan.getName() : null;
    }

    /**
     * Each UUID is resolved through getOfflinePlayer; when no name is known, "Unknown" is added.
     * An unknown clan gives an immutable empty list.
     */
    public List<String> getClanMemberNames(String clanName) {
        ClanData clan = getClan(clanName);
        if (clan == null) return Collections.emptyList();

        List<String> names = new ArrayList<>();
        for (UUID uuid : clan.getMembers()) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            if (player.getName() != null) {
                names.add(player.getName());
            } else {
                names.add("Unknown");
            }
        }
        return names;
    }

    public boolean isPlayerInClan(UUID playerId) {
        return getPlayerClan(playerId) != null;
    }

    public boolean isPlayerIsOwner(UUID playerId) {
        ClanData playerClan = getPlayerClan(playerId);
        if (playerClan == null) {
            return false;
        }
        // Checks ownership of the player's own clan only, not of some other clan.
        return playerClan.getOwner().equals(playerId);
    }

    public boolean arePlayersInSameClan(UUID player1, UUID player2) {
        ClanData clan1 = getPlayerClan(player1);
        ClanData clan2 = getPlayerClan(player2);
        // Clans are compared by name, and both players must belong to a clan.
        return clan1 != null && clan2 != null && clan1.getName().equals(clan2.getName());
    }

    public void addMemberToClan(String clanName, UUID playerId) {
        ClanData clan = getClan(clanName);
        // The checks run in order: the clan exists and the player is not yet in it, the player is
        // in no clan at all, the player is online, and the faction matches. The first three fail
        // silently.
        if (clan == null || clan.isMember(playerId)) {
            return;
        }

        if (isPlayerInClan(playerId)) {
            return;
        }

        Player player = Bukkit.getPlayer(playerId);
        if (player == null) {
            return;
        }

        Levels levels = Levels.getInstance();
        Levels.Faction playerFaction = levels.getFaction(player);

        // STRANGER may join any clan. Any other faction must equal the clan's faction; otherwise
        // the player is told, and the owner too if online.
        if (playerFaction != Levels.Faction.STRANGER && clan.getFaction() != playerFaction) {
            player.sendMessage(ChatColor.RED + "Вы не можете вступить в клан "
                    + ChatColor.YELLOW + clanName + " из-за неподходящей фракции.");

            // Сообщение лидеру клана
            UUID ownerUUID = clan.getOwner();
            Player owner = Bukkit.getPlayer(ownerUUID);
            if (owner != null) {
                owner.sendMessage(ChatColor.RED + "Вы не можете пригласить игрока "
                        + ChatColor.YELLOW + player.getName() + " из-за неподходящей фракции.");
            }
            return;
        }
        // The advancement is granted before membership is recorded; getPlayer returns the same
        // online player checked above.
        Main.getInstance().getAdvancementManager().grantAdvancement(Bukkit.getPlayer(playerId), "clan_first_join");

        clan.addMember(playerId);
        saveData();
        player.sendMessage(ChatColor.GREEN + "Вы вступили в клан " + ChatColor.YELLOW + clanName);
    }

    public boolean addOfficerToClan(String clanName, UUID playerId) {
        ClanData clan = getClan(clanName);
        // Returns false for a non-member; it returns true even when the player was already an
        // officer.
        if (clan == null || !clan.isMember(playerId)) {
            return false;
        }

        clan.addOfficer(playerId);
        saveData();
        return true;
    }

    public void removeOfficerFromClan(String clanName, UUID playerId) {
        ClanData clan = getClan(clanName);
        // Returns silently when the player holds no officer rank.
        if (clan == null || !clan.getOfficers().contains(playerId)) {
            return;
        }

        // Если это владелец - не убираем из офицеров
        if (clan.getOwner().equals(playerId)) {
            return;
        }

        clan.removeOfficer(playerId);
        saveData();
    }

    public boolean isPlayerOwnerOrOfficer(UUID playerId) {
        ClanData playerClan = getPlayerClan(playerId);
        if (playerClan == null) {
            return false;
        }

        return playerClan.getOwner().equals(playerId) ||
                playerClan.getOfficers().contains(playerId);
    }

    public boolean removeMemberFromClan(String clanName, UUID playerId) {
        ClanData clan = getClan(clanName);
        if (clan == null || !clan.isMember(playerId)) {
            return false;
        }

        // Если это владелец - нельзя удалить
        if (clan.getOwner().equals(playerId)) {
            return false;
        }

        clan.removeMember(playerId);
        saveData();
        return true;
    }

    public boolean disbandClan(String clanName) {
        if (!clans.containsKey(clanName.toLowerCase())) {
            return false;
        }

        // The map entry is removed, and its section is nulled under the original name. saveData
        // writes only the remaining clans, so without this the section would stay in the file.
        ClanData clan = clans.remove(clanName.toLowerCase());
        // Секция в файле хранится под исходным именем клана
        dataConfig.set("clans." + clan.getName(), null);
        saveData();
        return true;
    }

    public Set<String> getAllClanNames() {
        // These are lower-cased keys, not display names, returned as a copy.
        return new HashSet<>(clans.keySet());
    }

}
