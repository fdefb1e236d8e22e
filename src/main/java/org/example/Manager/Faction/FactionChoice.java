/*
 * Makes every player without a faction choose one through a three-row chest menu with three
 * faction icons. On join, the player's level data is loaded, and if no faction is stored the menu
 * opens two seconds later. A choice needs two clicks on the same icon. It is then saved through
 * PlayerLevelManager, and the player gets a faction skill and a teleport to that faction's spawn.
 * Closing the menu without a faction reopens it. Every handler finds the menu by its exact title
 * string, so that text must stay identical in openFactionGUI, the click, drag and close handlers.
 * Chat lines are prefixed with the faction tag.
 */
package org.example.Manager.Faction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Global.Teleports.SpawnMirror;
import org.example.Lore.Factions.Player.PlayerLevel;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class FactionChoice implements Listener {
    private final JavaPlugin plugin;
    private final PlayerLevelManager levelManager;
    private final Set<UUID> resetUsed = new HashSet<>();
    // Фракция, ожидающая повторного клика для подтверждения
    private final HashMap<UUID, String> pendingConfirmation = new HashMap<>();

    public FactionChoice(JavaPlugin plugin, PlayerLevelManager levelManager) {
        this.plugin = plugin;
        this.levelManager = levelManager;
    }
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Loading must come before getFaction, which reads the same level data.
        levelManager.loadPlayer(uuid);

        if (getFaction(player) == null) {
            // 40 ticks is two seconds at the normal 20 ticks per second.
            Bukkit.getScheduler().runTaskLater(plugin, () -> openFactionGUI(player), 40L);
        }
    }
    public static void openFactionGUI(Player player) {
        // 27 slots make three rows of nine; slots 11, 13 and 15 place the icons in the middle row,
        // spaced one slot apart.
        Inventory gui = Bukkit.createInventory(null, 27, "§eВыбери свою фракцию");

        gui.setItem(11, createFactionItem(Material.REDSTONE_BLOCK, "§cАльянс Смерти",
                "§7\"Пока мы жертвуем, нас не тронут.\"", "§7 Анархисты", "§7 Боевое развитие", "§7 Сила", "§eКликни, чтобы выбрать"));

        gui.setItem(13, createFactionItem(Material.SEA_LANTERN, "§bХранители Света",
                "§7\"За жертвы нас покарали.\"", "§7 Пацифисты", "§7 Казуальное развитие", "§7 Спокойствие", "§eКликни, чтобы выбрать"));

        gui.setItem(15, createFactionItem(Material.COMPASS, "§eСтранники",
                "§7\"Выжившие после пламени.\"", "§7 Одиночки", "§7 Приближен к ванилле", "§7 Самостоятельность", "§eКликни, чтобы выбрать"));

        player.openInventory(gui);
    }

    /**
     * The varargs become the lore lines in order; the null check guards against materials that
     * have no item meta.
     */
    private static ItemStack createFactionItem(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(loreLines));
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onFactionClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals("§eВыбери свою фракцию")) return;
        // Cancelling before the other checks locks the whole view, the player's own inventory
        // included, so no item can be moved while the menu is open.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        // Clicks in the player's own inventory are ignored, so a compass or redstone block carried
        // by the player does not count as a choice.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        // The icon material is the only link to a faction; these codes are the values stored and
        // compared everywhere else.
        String faction = switch (clicked.getType()) {
            case REDSTONE_BLOCK -> "DEATH";
            case SEA_LANTERN -> "LIGHT";
            case COMPASS -> "STRANGER";
            default -> null;
        };

        if (faction == null) return;

        UUID uuid = player.getUniqueId();

        // The first click stores the choice and asks for confirmation. A second click on the same
        // icon confirms it, and a click on a different icon replaces the pending choice. Example:
        // LIGHT, then DEATH, then DEATH confirms DEATH.
        if (!pendingConfirmation.containsKey(uuid)) {
            player.sendMessage("§6Подтвердите выбор: нажмите ещё раз на ту же фракцию");
            pendingConfirmation.put(uuid, faction);
        } else if (pendingConfirmation.get(uuid).equals(faction)) {
            PlayerLevel data = levelManager.getPlayerLevel(uuid);
            data.setFaction(faction);
            levelManager.savePlayer(uuid);
            // The faction is set before closing, so the close handler this triggers finds a
            // faction and does not reopen the menu.
            player.closeInventory();
            player.sendTitle("§aФракция выбрана", "§f" + getFactionDisplayName(faction), 10, 40, 10);
            if (faction.equals("DEATH")) {
                Main.getInstance().getSkillManager().unlockSkill(player.getUniqueId(), "blood_take");
                player.teleport(SpawnMirror.loadDeathSpawnLocation());
            }
            if (faction.equals("LIGHT")) {
                Main.getInstance().getSkillManager().unlockSkill(player.getUniqueId(), "sun_pray");
                player.teleport(SpawnMirror.loadLightSpawnLocation());
                // Only the LIGHT faction also gets its sanity set, to 120.
                Main.getInstance().getSanitySystem().setSanity(player, 120);

            }
            if (faction.equals("STRANGER")) {
                Main.getInstance().getSkillManager().unlockSkill(player.getUniqueId(), "stranger_sense");
                player.teleport(SpawnMirror.loadStrangerSpawnLocation());
            }
            pendingConfirmation.remove(uuid);
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        } else {
            player.sendMessage("§cВы выбрали другую фракцию. Подтвердите выбор заново.");
            pendingConfirmation.put(uuid, faction);
        }
    }

    @EventHandler
    public void onFactionDrag(InventoryDragEvent event) {
        if (event.getView().getTitle().equals("§eВыбери свою фракцию")) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        if (!event.getView().getTitle().equals("§eВыбери свою фракцию")) return;

        String faction = getFaction(player);
        if (faction == null) {
            // Reopening is deferred to the next tick instead of happening inside the close event;
            // the menu keeps coming back until a faction is stored.
            Bukkit.getScheduler().runTask(plugin, () -> openFactionGUI(player));
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String faction = getFaction(player);
        // A switch on a null String throws NullPointerException, so a missing faction is mapped to
        // "" and falls through to the empty prefix.
        String prefix = switch (faction == null ? "" : faction) {
            case "DEATH" -> "§c[Смерть]";
            case "LIGHT" -> "§b[Свет]";
            case "STRANGER" -> "§e[Странник]";
            default -> "";
        };
        // %1$s is the player's display name and %2$s the message; with no faction the line starts
        // with a space.
        event.setFormat(prefix + " §f%1$s: §7%2$s");
    }

    public String getFaction(Player player) {
        PlayerLevel level = levelManager.getPlayerLevel(player.getUniqueId());
        // Returns null when no faction has been stored, which the join, close and chat handlers
        // treat as not chosen yet.
        return level.getFaction();
    }


    /**
     * Builds the subtitle shown after confirmation; any code outside the three known ones shows
     * the fallback text.
     */
    public String getFactionDisplayName(String faction) {
        return switch (faction) {
            case "DEATH" -> "§cАльянс Смерти";
            case "LIGHT" -> "§bХранители Света";
            case "STRANGER" -> "§eСтранники";
            default -> "Неизвестно";
        };
    }
}
