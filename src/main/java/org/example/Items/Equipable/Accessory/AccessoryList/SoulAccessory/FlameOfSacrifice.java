/*
 * Implements an accessory that grants Strength to wearers near a player who dies. The constructor
 * registers the instance as a listener. On each death it walks the dead player's world, skips the
 * victim and anyone still on cooldown, checks the shared AccessoryManager for the accessory, and
 * buffs those within 10 blocks. A per-player timestamp map holds the cooldown and is cleared on
 * quit, and createItem and registerRecipe build the glowstone-dust item and its shaped recipe.
 */
package org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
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
import org.example.Items.Material.Blood;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class FlameOfSacrifice implements Listener, Accessory {
	private final JavaPlugin plugin;
	private final BeltItem beltItem;
	private final AccessoryManager accessoryManager;
	private final NamespacedKey accessoryKey;
	private final NamespacedKey accessoryIdKey;
	private static final String ID = "sacrifice_flame";
	/**
	 * Holds the time of each player's last buff in milliseconds; an entry is written only when a
	 * buff is applied and removed when the player quits.
	 */
	private final Map<Player, Long> lastEffectTime = new HashMap<>();
	private static final long EFFECT_COOLDOWN = 60_000; // 1 минута в мс

	public FlameOfSacrifice(JavaPlugin plugin, BeltItem beltItem) {
		this.plugin = plugin;
		this.beltItem = beltItem;
		this.accessoryManager = Main.getInstance().getAccessoryManager();
		this.accessoryKey = new NamespacedKey(plugin, "is_accessory");
		this.accessoryIdKey = new NamespacedKey(Main.getInstance(), "accessory_id");
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public ItemStack getItem() {
		ItemStack item = new ItemStack(Material.GLOWSTONE_DUST);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.DARK_RED + "Пламя жертвы.");
		meta.setLore(Arrays.asList(
				ChatColor.GRAY + "Смерть наполняет вас силой.",
				ChatColor.GOLD + "Аксессуар."
		));

		CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
		cmdComponent.setStrings(List.of("sacrifice_flame"));
		meta.setCustomModelDataComponent(cmdComponent);

		meta.getPersistentDataContainer().set(accessoryKey, PersistentDataType.BYTE, (byte) 1);
		meta.getPersistentDataContainer().set(accessoryIdKey, PersistentDataType.STRING, ID);
		item.setItemMeta(meta);
		return item;
	}

	public boolean isFlameOfSacrificeActive(Player player) {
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
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player deadPlayer = event.getEntity();
		// Taken once per death, so every player buffed by the same death gets the same timestamp.
		long currentTime = System.currentTimeMillis();

		// Проверяем всех игроков в радиусе 10 блоков
		List<Player> nearbyPlayers = deadPlayer.getWorld().getPlayers();
		for (Player otherPlayer : nearbyPlayers) {
			if (otherPlayer.equals(deadPlayer)) continue; // Пропускаем убитого игрока

			// Проверяем кулдаун для этого игрока
			Long lastEffect = lastEffectTime.get(otherPlayer);
			// A buff at t = 1,000,000 blocks another until t = 1,060,000. A death at 1,030,000
			// gives 30,000 < 60,000 and is skipped, while one at 1,060,000 gives exactly 60,000
			// and passes. Players never buffed have no entry and always pass.
			if (lastEffect != null && currentTime - lastEffect < EFFECT_COOLDOWN) continue;

			if (!isFlameOfSacrificeActive(otherPlayer)) continue; // Проверяем наличие аксессуара

			// Проверяем расстояние до убитого игрока
			double distance = otherPlayer.getLocation().distance(deadPlayer.getLocation());
			if (distance <= 10.0) {
				// Накладываем эффект силы
				otherPlayer.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 200, 0, false, false, true)); // 10 сек
				otherPlayer.sendMessage(ChatColor.RED + "Пламя жертвы наполняет тебя силой.");

				// Частицы и звук
				otherPlayer.getWorld().spawnParticle(Particle.FLAME, otherPlayer.getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.05);
				otherPlayer.getWorld().playSound(otherPlayer.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1.0f, 0.8f);

				// Кулдаун
				lastEffectTime.put(otherPlayer, currentTime);
			}
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Dropping the entry keeps the map free of players who left, so a player who rejoins
		// starts with no cooldown.
		lastEffectTime.remove(event.getPlayer());
	}

	/**
	 * Builds a new instance on each call to get the item, and its constructor also registers that
	 * instance as a listener.
	 */
	public static ItemStack createItem() {
		return new FlameOfSacrifice(Main.getInstance(), null).getItem();
	}
	/**
	 * Bones fill the four corners, hot blood sits in the centre of the top and bottom rows, and
	 * reward items flank a magma block in the middle row.
	 */
	public static void registerRecipe(JavaPlugin plugin) {
		ItemStack flameOfSacrifice = createItem(); // Берём предмет через существующий метод
		NamespacedKey recipeKey = new NamespacedKey(plugin, "sacrifice_flame");
		ShapedRecipe recipe = new ShapedRecipe(recipeKey, flameOfSacrifice);

		recipe.shape(
				"SBS",
				"RLR",
				"SBS"
		);
		recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
		recipe.setIngredient('L', Material.MAGMA_BLOCK);
		recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));
		recipe.setIngredient('S', Material.BONE);

		Bukkit.addRecipe(recipe);
	}
}
