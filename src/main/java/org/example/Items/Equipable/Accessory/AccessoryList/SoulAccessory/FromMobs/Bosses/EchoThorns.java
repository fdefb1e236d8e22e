/*
 * Defines a belt accessory that stores up hits its wearer takes from players and answers the tenth
 * with an area burst. The constructor joins the instance to the AccessoryManager from Main and
 * registers it for damage events. Two maps keyed by the wearer's UUID hold the state: hitCount
 * keeps a running total, and exploding marks a burst in progress. Both entries are removed when
 * the burst finishes. getItem, isItem and registerRecipe handle the tagged echo-shard stack and
 * its crafting recipe.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Bosses;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

/**
 * Accessory that counts hits a wearer takes from other players and, on every tenth hit, releases a
 * burst that damages nearby non-allies.
 */
public class EchoThorns implements Listener, Accessory {
    private final JavaPlugin plugin;
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * The id ties together the item's custom model data, its persistent tag, the slot check and
     * the recipe key.
     */
    private static final String ID = "echo_thorns";

    /**
     * Entries live in memory for as long as this instance does. A completed burst is the only
     * thing that removes one, so hits counted while the accessory was worn still count after it is
     * taken off and put back on.
     */
    private final HashMap<UUID, Integer> hitCount = new HashMap<>(); // Для хранения количества ударов на игроке
    private final HashMap<UUID, Boolean> exploding = new HashMap<>(); // Для хранения состояния взрыва, чтобы избежать повторного взрыва

    public EchoThorns(JavaPlugin plugin, BeltItem beltItem){
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        // Keyed under Main's namespace, which is the key isItem reconstructs to read the id.
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() { return ID; }

    @Override
    public ItemStack getItem() {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_BLUE + "Эхо защиты.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Вибрации ударов накапливаются в вас и возвращаются," +
                        " если их слишком много.",
                ChatColor.GOLD + "Аксессуар."
        ));

        // The id is also stored in the custom model data strings, which a resource pack can match
        // on.
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);

        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Fetches the player's slot count and entries from the manager and returns true on the first
     * entry equal to the id.
     */
    public boolean isActive(Player player) {
        // Проверяем, находится ли аксессуар на игроке
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);

        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true; // Аксессуар найден в слотах, он активен
            }
        }
        return false; // Аксессуар не найден
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Entity damager = event.getDamager();

        // Only wearers take part. Hits taken without the accessory are not added to the count.
        if(!isActive(player)){
            return;
        }

        // A player counts only as the direct damager. A projectile a player fires is its own
        // entity, so arrows and similar hits are not counted.
        if (damager instanceof Player) {
            // The exploding check below matters because p.damage in the loop fires further damage
            // events at once. If one of them leads back to this wearer, for example another
            // wearer's burst, the early return keeps that hit from being counted or from starting
            // a nested burst.
            UUID playerId = player.getUniqueId();

            // Проверяем, не происходит ли уже взрыв для игрока
            if (exploding.getOrDefault(playerId, false)) return;

            // Увеличиваем количество ударов по игроку
            int hits = hitCount.getOrDefault(playerId, 0) + 1;
            // Example: nine earlier hits are stored as 9. The tenth raises the count to 10, which
            // meets the threshold and starts the burst.
            hitCount.put(playerId, hits);

            // Если игрок получил 10 ударов, создаем взрыв
            if (hits >= 10) {
                Location loc = player.getLocation();
                // The flag is set before any damage is dealt, so the nested events described above
                // already see it.
                exploding.put(playerId, true); // Помечаем, что игрок в процессе взрыва

                // Power 0 with fire and block breaking turned off produces the explosion effect
                // without breaking blocks.
                player.getWorld().createExplosion(loc, 0.0f, false, false); // Визуальный эффект взрыва

                // Нанесение урона игрокам в радиусе 4 блоков от игрока
                List<Player> allPlayers = HelpfulMethods.getPlayersInRadius(player, 4.0);
                // Every player that getPlayersInRadius returns within 4 blocks is checked, and
                // those HelpfulMethods.isAlly treats as allies are skipped.
                for (Player p : allPlayers) {
                    if (HelpfulMethods.isAlly(player, p)) {
                        continue;
                    }
                    // Naming the wearer as the source makes this count as damage from that player,
                    // so each hit raises its own damage event for p.
                    p.damage(20.0, player); // Наносим большой урон
                    // Darkness lasts 100 ticks, which is 5 seconds at 20 ticks per second, at
                    // amplifier 1, which is level II.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 1));
                }

                // Spawns 12 particles at a point offset 3 blocks on x and z and 1 up from the
                // wearer, not centred on them.
                loc.getWorld().spawnParticle(Particle.SONIC_BOOM, loc.clone().add(3, 1, 3), 12);
                loc.getWorld().playSound(loc, Sound.ENTITY_WARDEN_SONIC_BOOM, 1, 1);

                // Removing both entries restarts the cycle, so another ten player hits are needed
                // for the next burst.
                exploding.remove(playerId); // Убираем из списка взрывающихся
                hitCount.remove(playerId);
            }
        }
    }

    /**
     * Identifies the stack only by its stored id. The general accessory flag is not checked.
     */
    public static boolean isItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if(meta == null) return false;

        String accessoryId = meta.getPersistentDataContainer().get(new NamespacedKey(Main.getInstance(), "accessory_id"), PersistentDataType.STRING);
        return ID.equals(accessoryId);
    }

    public static void registerRecipe(JavaPlugin plugin){
        // A separate instance exists only to build the result. Its constructor also registers it
        // as a listener.
        ItemStack result = new EchoThorns(plugin, new BeltItem(Main.getInstance())).getItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, ID);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // The layout is a plus shape: R at the top and bottom centre, S on either side of the
        // centre, and F in the middle.
        recipe.shape(" R ", "SFS", " R ");
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('F', Material.FEATHER);
        // Exact matching means only a stack equal to the built flight soul fills the S slots.
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));

        Bukkit.addRecipe(recipe);
    }
}
