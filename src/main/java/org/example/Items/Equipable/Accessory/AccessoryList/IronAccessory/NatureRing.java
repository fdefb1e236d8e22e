/*
 * Implements a nature ring accessory that speeds up a player who moves while grass, moss or leaves
 * are close by. The constructor registers the instance as a listener. Each PlayerMoveEvent checks
 * through the shared AccessoryManager whether the ring's id is in the player's slots, scans the
 * surrounding blocks and applies short Speed effects, with one stronger level for some players.
 * getItem builds the tagged gold-nugget item, and the static recipe method wraps it in a shaped
 * recipe and registers it.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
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
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.EmptyRings;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class NatureRing implements Listener, Accessory {
	private final JavaPlugin plugin;
	private final BeltItem beltItem;
	private final AccessoryManager accessoryManager;
	private final NamespacedKey accessoryKey;
	private final NamespacedKey accessoryIdKey;
	private static final String ID = "nature_ring";

	public NatureRing(JavaPlugin plugin, BeltItem beltItem) {
		this.plugin = plugin;
		this.beltItem = beltItem;
		this.accessoryManager = Main.getInstance().getAccessoryManager();
		this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
		this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
		// Registration happens here, so every instance created starts receiving move events,
		// including the one the recipe method builds.
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public ItemStack getItem() {
		ItemStack item = new ItemStack(Material.GOLD_NUGGET);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.GREEN + "Кольцо природного духа.");
		meta.setLore(Arrays.asList(
				ChatColor.GRAY + "Трава ускоряет вас.",
				ChatColor.GOLD + "Аксессуар."
		));

		CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
		cmdComponent.setStrings(List.of("nature_ring"));
		meta.setCustomModelDataComponent(cmdComponent);

		meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
		meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
		item.setItemMeta(meta);
		return item;
	}

	private boolean isNatureRingActive(Player player) {
		int slots = accessoryManager.getSlots(player.getUniqueId());
		String[] accessories = accessoryManager.getAccessoriesArray(player.getUniqueId(), slots);
		for (String accessoryId : accessories) {
			if (ID.equals(accessoryId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on every move event, including head turns, so the slot check comes first. Each pass
	 * re-adds Speed for 100 ticks (5 seconds at 20 ticks per second), so the boost holds only
	 * while the player keeps moving near those blocks and fades about five seconds later.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (!isNatureRingActive(player)) return;

		if (!isNearNatureBlock(player)) return; // Проверяем, рядом ли блоки из списка

		if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER && Main.getInstance().hasLevel(player, 7)) {
			player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1)); // Дополнительный уровень скорости
		}

		player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
	}

	/**
	 * Checks the 3x3x3 cube of 27 blocks centred on the block at the player's position, which
	 * includes the block underneath. It returns on the first grass block, moss block or leaves it
	 * finds; for example, a player standing on grass is matched at offset (0, -1, 0).
	 */
	private boolean isNearNatureBlock(Player player) {
		Block center = player.getLocation().getBlock();
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					Block nearby = center.getRelative(x, y, z);
					Material type = nearby.getType();
					if (type == Material.GRASS_BLOCK || type == Material.MOSS_BLOCK || isLeaves(type)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches any material whose enum name ends in _LEAVES, so every leaves type counts without
	 * being listed.
	 */
	private boolean isLeaves(Material type) {
		return type.name().endsWith("_LEAVES");
	}

	/**
	 * The iron ring sits in the centre with a nature soul above it and reward items on each side;
	 * the bottom row must stay empty. The throwaway instance built here is also registered as a
	 * listener by its constructor.
	 */
	public static ShapedRecipe NatureRing(JavaPlugin plugin) {
		NatureRing natureRing = new NatureRing(Main.getInstance(), new BeltItem(Main.getInstance()));
		ItemStack ring = natureRing.getItem();
		NamespacedKey key = new NamespacedKey(plugin, "nature_ring");
		ShapedRecipe recipe = new ShapedRecipe(key, ring);
		recipe.shape(" S ", "RGR", "   ");
		recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
		recipe.setIngredient('G', new RecipeChoice.ExactChoice(EmptyRings.createIronRing()));
		recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createNatureSoul()));
		Bukkit.addRecipe(recipe);
		return recipe;
	}
}
