/*
 * Keeps a persisted set of infected player UUIDs and enforces the infection on them: permanent
 * Weakness, a cursed zombie-head helmet, and burning in daylight under open sky. The constructor
 * creates or opens zombie_players.yml, loads the set and registers the instance as a listener
 * itself. addPlayer and removePlayer change the set and save at once. Join and respawn reapply the
 * infection, and movement checks for sunlight.
 */
package org.example.Manager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Main;

public class ZombieInfection implements Listener {
    private final File file;
    private final FileConfiguration config;
    /**
     * In-memory copy of the file's players list, and the only thing contains() reads.
     */
    private final Set<UUID> storedPlayers = new HashSet<>();
    /**
     * Builds a new head on every call. isSimilar checks against it match only when the name,
     * curses, hidden-enchant flag and BYTE marker all agree.
     */
    public ItemStack ZombieHead(){
        ItemStack item = new ItemStack(Material.ZOMBIE_HEAD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN +"Это ваше вечное наказание.");
        item.setItemMeta(meta);
        meta.addEnchant(Enchantment.BINDING_CURSE, 1, true);
        meta.addEnchant(Enchantment.VANISHING_CURSE, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "zombie_infection_head");
        byte b = 1;
        // The zombie_infection_head marker lets other code recognise the head by its data
        // container rather than its name.
        pdc.set(key, PersistentDataType.BYTE, b);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    private void onRevive(PlayerRespawnEvent event){
        Player player = event.getPlayer();
        // Reapplied after respawn because vanilla respawn clears potion effects.
        if (contains(player.getUniqueId())){
            applyInfection(player);
        }
    }
    @EventHandler
    private void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        if (contains(player.getUniqueId())){
            applyInfection(player);
        }
    }
    @EventHandler
    private void onMove(PlayerMoveEvent event){
        Player player = event.getPlayer();
        if (contains(player.getUniqueId())){
            if (HelpfulMethods.isDay(player.getWorld()) && HelpfulMethods.isUnderOpenSky(player)){
                // 160 ticks is 8 seconds. The timer is reset on every move, so an infected player
                // who keeps moving in sunlight keeps burning.
                player.setFireTicks(160);
            }
        }
    }

    public ZombieInfection(JavaPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "zombie_players.yml");
        if (!file.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                Bukkit.getLogger().severe("Не удалось создать zombie_players.yml");
                e.printStackTrace();
            }
        }
        // If the file could not be created, loadConfiguration gives an empty configuration, so the
        // set starts empty.
        this.config = YamlConfiguration.loadConfiguration(file);
        load();
        Main.getInstance().getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Загрузить список из файла
     */
    public void load() {
        // Clearing first makes a reload replace the set instead of merging into it.
        storedPlayers.clear();
        List<String> list = config.getStringList("players");
        for (String s : list) {
            try {
                // Entries that are not valid UUIDs are skipped and disappear at the next save,
                // which writes only the set.
                storedPlayers.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
                // неправильный UUID — пропускаем
            }
        }
        Bukkit.getLogger().info("[ZombieInfection] Загружено игроков: " + storedPlayers.size());
    }

    /**
     * Сохранить в файл
     */
    public void save() {
        List<String> list = storedPlayers.stream()
                .map(UUID::toString)
                .collect(Collectors.toList());
        config.set("players", list);
        try {
            config.save(file);
        } catch (IOException e) {
            Bukkit.getLogger().severe("Не удалось сохранить players.yml");
            e.printStackTrace();
        }
    }

    /**
     * Добавить игрока в список
     */
    public void addPlayer(UUID uuid) {
        storedPlayers.add(uuid);
        // Bukkit.getPlayer returns null for an offline player. The scheduled task in
        // applyInfection returns early in that case, and the join handler infects the player
        // later.
        applyInfection(Bukkit.getPlayer(uuid));
        save();
    }

    /**
     * Удалить игрока из списка
     */
    public void removePlayer(UUID uuid) {
        // An online player loses the weakness and the head now; the helmet it replaced is already in
        // the inventory.
        storedPlayers.remove(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            player.removePotionEffect(PotionEffectType.WEAKNESS);
            // Only the exact zombie head is removed; any other helmet is left alone.
            if (ZombieHead().isSimilar(player.getEquipment().getHelmet())) player.getEquipment().setHelmet(null);
        }
        save();
    }

    /**
     * Проверка наличия игрока
     */
    public boolean contains(UUID uuid) {
        return storedPlayers.contains(uuid);
    }

    private void applyInfection(Player player) {
        // Runs one tick later, after the join or respawn has finished. The task checks again that
        // the player is still online.
        Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
            if (player == null || !player.isOnline()) return;
            // Amplifier 1 is Weakness II. It is ambient, shows no particles or icon, and lasts
            // Integer.MAX_VALUE ticks.
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, Integer.MAX_VALUE, 1, true, false, false));
            ItemStack oldHelmet = player.getEquipment().getHelmet();
            // A different helmet goes into the inventory first, and anything that does not fit is
            // dropped at the player's feet. An existing zombie head is simply overwritten.
            if (oldHelmet != null && oldHelmet.getType() != Material.AIR && !oldHelmet.isSimilar(ZombieHead())) {
                player.getInventory().addItem(oldHelmet).values()
                        .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
            }
            player.getEquipment().setHelmet(ZombieHead());
        }, 1L); // задержка в 1 тик
    }

}
