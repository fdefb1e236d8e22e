/*
 * Implements a feather accessory that halves fall damage. getItem builds the tagged feather item,
 * and isFallResActive looks its id up in the player's slots through the shared AccessoryManager.
 * onFallDamage uses that check to reduce or cancel fall damage and show a cloud puff.
 * isFallResItem recognises the item by its stored id, and registerRecipe adds its crafting recipe.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Belt.System.Accessory;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class FallingResist implements Listener, Accessory {
	private final JavaPlugin plugin;
	private final BeltItem beltItem;
	private final AccessoryManager accessoryManager;
	private final NamespacedKey accessoryKey;
	private final NamespacedKey accessoryIdKey;
	/**
	 * Written into each item's accessory_id tag and compared with slot ids and by isFallResItem.
	 */
	private static final String ID = "falling_res";

	public FallingResist(JavaPlugin plugin, BeltItem beltItem) {
		this.plugin = plugin;
		this.beltItem = beltItem;
		this.accessoryManager = Main.getInstance().getAccessoryManager();
		this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
		this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public ItemStack getItem() {
		ItemStack item = new ItemStack(Material.FEATHER);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.YELLOW + "Пёрышко.");
		meta.setLore(Arrays.asList(
				ChatColor.GRAY + "Ветер помогает вам.",
				ChatColor.GOLD + "Аксессуар."
		));

		CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
		cmdComponent.setStrings(List.of("falling_res"));
		meta.setCustomModelDataComponent(cmdComponent);

		meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
		meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
		item.setItemMeta(meta);
		return item;
	}

	public boolean isFallResActive(Player player) {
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
	public void onFallDamage(EntityDamageEvent event) {
		// Filters in order: only players, then only fall damage, and only then the slot lookup.
		if (!(event.getEntity() instanceof Player player)) return;
		if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
		if (!isFallResActive(player)) return;

		// The damage is halved, and anything under one point is cancelled outright. For example,
		// 1.5 becomes 0.75 and the event is cancelled, while 7 becomes 3.5 and is applied.
		double originalDamage = event.getDamage();
		double reducedDamage = originalDamage / 2;

		if (reducedDamage < 1) {
			event.setCancelled(true);
		} else {
			event.setDamage(reducedDamage);
		}

		// Опционально: визуальные эффекты
		if (reducedDamage > 0) {
			// Particles show for any positive fall damage, including hits cancelled above; a
			// zero-damage event is cancelled but spawns nothing.
			player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.1);
		}
	}
	/**
	 * Works on any stack: it is false for null or meta-less stacks and otherwise true only when
	 * the accessory_id tag under Main's namespace equals ID. A stack without the tag yields null
	 * and fails the equals.
	 */
	public static boolean isFallResItem(ItemStack item) {
		if (item == null || !item.hasItemMeta()) {
			return false;
		}
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return false;
		}

		String accessoryId = meta.getPersistentDataContainer().get(
				new NamespacedKey(Main.getInstance(), "accessory_id"), PersistentDataType.STRING);
		return ID.equals(accessoryId); // Возвращает true, если предмет имеет ID "falling_res"
	}
	/**
	 * Reward items sit above and below, a flight soul on each side and a plain feather in the
	 * middle, with the corners empty. The recipe key fall_res differs from the item id
	 * falling_res.
	 */
	public static void registerRecipe(JavaPlugin plugin) {
		// Belt is null because only the item is needed.
		ItemStack fallResItem = new FallingResist(plugin, null).getItem(); // Берём предмет через существующий метод
		NamespacedKey recipeKey = new NamespacedKey(plugin, "fall_res");
		ShapedRecipe recipe = new ShapedRecipe(recipeKey, fallResItem);

		recipe.shape(
				" R ",
				"SFS",
				" R "
		);
		recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
		recipe.setIngredient('F', Material.FEATHER);
		recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));

		Bukkit.addRecipe(recipe); // Прямое добавление, без проверки
	}
}
