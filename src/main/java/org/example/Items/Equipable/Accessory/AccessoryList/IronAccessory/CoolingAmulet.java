/*
 * Defines a cooling amulet accessory. getItem builds a prismarine shard with a blue name, lore, a
 * custom-model-data string and two persistent-data tags: one marks it as an accessory and one
 * carries its id. isCoolingAmuletActive checks whether that id sits in one of the player's slots
 * held by the shared AccessoryManager. The static recipe method turns a fresh instance's item into
 * a shaped recipe and registers it with the server.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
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
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class CoolingAmulet implements Accessory {
	private final JavaPlugin plugin;
	private final BeltItem beltItem;
	private final AccessoryManager accessoryManager;
	/**
	 * accessoryKey is namespaced by the plugin passed in, while accessoryIdKey always uses Main's
	 * namespace, so the id tag sits under the same key however the instance was built.
	 */
	private final NamespacedKey accessoryKey;
	private final NamespacedKey accessoryIdKey;
	private static final String ID = "cooling_amulet";

	public CoolingAmulet(JavaPlugin plugin, BeltItem beltItem) {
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
		ItemStack amulet = new ItemStack(Material.PRISMARINE_SHARD);
		ItemMeta meta = amulet.getItemMeta();
		meta.setDisplayName(ChatColor.BLUE + "Охлаждающий амулет.");
		meta.setLore(Arrays.asList(
				ChatColor.GRAY + "От него веет холодом.",
				ChatColor.GOLD + "Аксессуар."
		));

		CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
		cmdComponent.setStrings(List.of("cooling_amulet"));
		meta.setCustomModelDataComponent(cmdComponent);

		// The byte 1 flags the stack as an accessory, and the string stores ID under accessory_id.
		meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
		meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
		amulet.setItemMeta(meta);
		return amulet;
	}

	/**
	 * Asks the manager for the player's slot count, fetches that many stored ids and scans them,
	 * stopping at the first match; ID.equals keeps null entries from matching or throwing.
	 */
	public boolean isCoolingAmuletActive(Player player) {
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
	 * Builds a throwaway instance only to obtain the item. The layout is three ice on top, then
	 * reward item, iron amulet, reward item, then one ice in the bottom centre; the blank corners
	 * must stay empty. ExactChoice ingredients must match those generated stacks, not just their
	 * material.
	 */
	public static ShapedRecipe CoolingAmuletRecipe(JavaPlugin plugin) {
		CoolingAmulet coolingAmulet = new CoolingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
		ItemStack amulet = coolingAmulet.getItem();
		NamespacedKey key = new NamespacedKey(plugin, "cooling_amulet");
		ShapedRecipe recipe = new ShapedRecipe(key, amulet);
		recipe.shape("CCC", "RAR", " C ");
		recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
		recipe.setIngredient('C', Material.ICE);
		recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createIronAmulet()));
		Bukkit.addRecipe(recipe);
		return recipe;
	}
}
