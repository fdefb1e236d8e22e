/*
 * Implements a belt accessory that grants Speed while its wearer moves near stone, grass, moss,
 * leaves or sand blocks. On each move event it first checks through AccessoryManager that the
 * boots are equipped, then scans the 3x3x3 cube around the player's block. If that scan finds a
 * match, it applies Speed for 100 ticks, with an extra stronger effect for STRANGER-faction
 * players who pass the level 7 check. getItem builds tagged golden boots. The static recipe method
 * combines a nature ring, sand boots, a stone amulet and an ash-bound soul, getting each
 * ingredient from a temporary instance whose listener is removed right away.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory.StoneAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.SandBoots;
import org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory.NatureRing;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.AshMaterial;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class SpeedBoots implements Listener, Accessory {

    private final JavaPlugin plugin;
    @SuppressWarnings("unused")
    private final BeltItem beltItem;
    private final AccessoryManager accessoryManager;
    private final NamespacedKey accessoryKey;
    private final NamespacedKey accessoryIdKey;

    /**
     * Stored on each item and matched against belt entries in isActive; existing boots stop
     * counting if it changes.
     */
    private static final String ID = "speed_boots";

    /**
     * Registers itself, so every instance handles move events; instances built for recipes are
     * unregistered again once their item is taken.
     */
    public SpeedBoots(JavaPlugin plugin, BeltItem beltItem) {
        this.plugin = plugin;
        this.beltItem = beltItem;
        this.accessoryManager = Main.getInstance().getAccessoryManager();
        this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
        this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ItemStack getItem() {
        ItemStack boots = new ItemStack(Material.GOLDEN_BOOTS);
        ItemMeta meta = boots.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Ботинки путешественника.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Обвешаны побрякушками из ваших путешествий.", ChatColor.GOLD + "Аксессуар."));
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of(ID));
        meta.setCustomModelDataComponent(cmdComponent);
        meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);

        boots.setItemMeta(meta);
        return boots;
    }

    /**
     * Runs on every move event of every player, so each movement costs one manager lookup and a
     * pass over the equipped ids; null slots simply compare false.
     */
    private boolean isActive(Player player) {
        int slots = accessoryManager.getSlots(player.getUniqueId());
        String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);

        for (String accessoryId : accessories) {
            if (ID.equals(accessoryId)) {
                return true;
            }
        }

        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        // The belt check comes first, so players without the boots never reach the 27-block scan.
        if (!isActive(player)) {
            return;
        }

        if (!isNearBlock(player)) {
            return;
        }

        // Only STRANGER-faction players for whom Main.hasLevel(player, 7) holds get the amplifier
        // 1 effect (Speed II). The amplifier 0 effect below is added for everyone who got this
        // far, including them.
        if ((Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER) && Main.getInstance().hasLevel(player, 7)) {
            // 100 ticks is five seconds at 20 ticks a second. Since each move re-adds the effect,
            // the boost lasts while the player keeps moving near the listed blocks and runs out
            // about five seconds after the last qualifying move.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
        }
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
    }

    private boolean isNearBlock(Player player) {
        // The block at the player's position is the centre; offsets -1..1 on each axis cover 27
        // blocks with the centre included, so the block underfoot at y -1 counts.
        Block center = player.getLocation().getBlock();
        // Проверяем 3x3x3 блоков вокруг игрока
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block nearby = center.getRelative(x, y, z);
                    Material type = nearby.getType();
                    // Returns at the first match in scan order, x outermost, then y, then z. A
                    // player standing on a grass block passes once the scan reaches offset (0, -1,
                    // 0), unless something matched earlier.
                    if (type == Material.STONE ||
                            type == Material.COBBLESTONE ||
                            type == Material.DEEPSLATE ||
                            type == Material.GRASS_BLOCK ||
                            type == Material.MOSS_BLOCK ||
                            isLeaves(type) ||
                            type == Material.SAND ||
                            type == Material.SANDSTONE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isLeaves(Material type) {
        // Matches by enum name suffix, so OAK_LEAVES, AZALEA_LEAVES and any other material whose
        // name ends in _LEAVES count without listing each.
        return type.name().endsWith("_LEAVES");
    }

    private static void unregisterTemporary(Object instance) {
        // HandlerList.unregisterAll drops every handler of that listener for every event, undoing
        // the registration the constructor made.
        if (instance instanceof Listener listener) {
            HandlerList.unregisterAll(listener);
        }
    }

    /**
     * The plugin argument is used only for the recipe key.
     */
    public static ShapedRecipe SpeedBootsRecipe(JavaPlugin plugin) {
        // Each ingredient comes from its own class's getItem, so ExactChoice matches the items
        // those classes hand out; every constructor here also registers a listener, which is
        // unregistered again once the item is taken.
        SpeedBoots speedBoots = new SpeedBoots(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack boots = speedBoots.getItem();
        unregisterTemporary(speedBoots);

        NatureRing natureRing = new NatureRing(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack natureRingItem = natureRing.getItem();
        unregisterTemporary(natureRing);

        SandBoots sandBoots = new SandBoots(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack sandBootsItem = sandBoots.getItem();
        unregisterTemporary(sandBoots);

        StoneAmulet stoneAmulet = new StoneAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
        ItemStack stoneAmuletItem = stoneAmulet.getItem();
        unregisterTemporary(stoneAmulet);

        NamespacedKey key = new NamespacedKey(plugin, "speed_boots_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, boots);

        // The top row is blank; the middle row holds the nature ring, sand boots and stone amulet
        // from left to right, and the ash-bound soul sits in the bottom middle.
        recipe.shape("   ", "NBA", " S ");
        recipe.setIngredient('N', new RecipeChoice.ExactChoice(natureRingItem));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(sandBootsItem));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(stoneAmuletItem));
        // Each ExactChoice needs stacks equal to these created items, so plain golden boots or
        // nuggets of the same material do not fill the slots.
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
