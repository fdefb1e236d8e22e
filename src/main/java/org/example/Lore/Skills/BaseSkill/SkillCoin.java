/*
 * Implements the coin-flip skill. activate checks a per-player cooldown kept in seconds, then
 * grants one potion effect picked at random from a fixed pool for 10 minutes. getIcon builds the
 * menu item, whose lore shows the cooldown, and getRandomEffect chooses the effect type. The
 * cooldown map is static, so every instance of the class shares one timer per player.
 */
package org.example.Lore.Skills.BaseSkill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class SkillCoin implements Skill, Listener {
	private static final int BASE_DURATION = 600;
	private static final int COOLDOWN_TIME = 600;
	/**
	 * Maps a player's UUID to the epoch second of their last successful use; an absent entry reads
	 * as 0, which is always far enough in the past to pass the check.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	Random random = new Random();

	/**
	 * This is the pool getRandomEffect draws from; it mixes helpful and harmful effects, so a use
	 * can turn out either way.
	 */
	private final Set<PotionEffectType> effectTypes = new HashSet<>(Arrays.asList(
			PotionEffectType.SPEED,
			PotionEffectType.SLOWNESS,
			PotionEffectType.HASTE,
			PotionEffectType.MINING_FATIGUE,
			PotionEffectType.STRENGTH,
			PotionEffectType.JUMP_BOOST,
			PotionEffectType.NAUSEA,
			PotionEffectType.REGENERATION,
			PotionEffectType.RESISTANCE,
			PotionEffectType.FIRE_RESISTANCE,
			PotionEffectType.WATER_BREATHING,
			PotionEffectType.INVISIBILITY,
			PotionEffectType.BLINDNESS,
			PotionEffectType.NIGHT_VISION,
			PotionEffectType.HUNGER,
			PotionEffectType.WEAKNESS,
			PotionEffectType.POISON,
			PotionEffectType.WITHER,
			PotionEffectType.HEALTH_BOOST,
			PotionEffectType.ABSORPTION,
			PotionEffectType.SATURATION,
			PotionEffectType.GLOWING,
			PotionEffectType.LEVITATION,
			PotionEffectType.SLOW_FALLING,
			PotionEffectType.DOLPHINS_GRACE,
			PotionEffectType.HERO_OF_THE_VILLAGE,
			PotionEffectType.DARKNESS
	));

	private final Main plugin;

	public SkillCoin(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public String getId() {
		return "coin";
	}

	@Override
	public String getDisplayName() {
		return ChatColor.GOLD + "Орёл или Решка?";
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.GOLD_NUGGET);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(getDisplayName());
		// Shows COOLDOWN_TIME / 60 = 10 minutes.
		meta.setLore(List.of(
				ChatColor.GRAY + "Даёт вам бафф или дебафф на 10 минут.",
				ChatColor.DARK_GRAY + "Кулдаун: " + COOLDOWN_TIME / 60 + " минут"
		));
		item.setItemMeta(meta);
		return item;
	}


	@Override
	public void activate(Player player, Block clickedBlock) {
		long now = System.currentTimeMillis() / 1000;
		UUID uuid = player.getUniqueId();

		long lastUsed = cooldowns.getOrDefault(uuid, 0L);
		// Example: a player who used the skill at second 1000 and tries again at 1130 has waited
		// 130 seconds, so left = 470 and the message reads 7 мин 50 сек.
		if (now - lastUsed < COOLDOWN_TIME) {
			long left = COOLDOWN_TIME - (now - lastUsed);
			player.sendMessage(ChatColor.RED + getDisplayName() + " на кулдауне: " + (left / 60) + " мин " + (left % 60) + " сек.");
			return;
		}

		// The timestamp is stored before the effect is applied, so the cooldown starts whatever
		// effect type comes up.
		cooldowns.put(uuid, now);
		// 12000 ticks at 20 ticks per second is 600 seconds; amplifier 0 means level I.
		player.addPotionEffect(new PotionEffect(getRandomEffect(), 12000, 0));
		player.sendMessage(ChatColor.GOLD + "Вы активировали навык: " + getDisplayName());
	}

	public PotionEffectType getRandomEffect() {
		// The set is copied into a list on each call so an index can be drawn; nextInt(size) gives
		// every entry the same chance, and the set's iteration order does not change that.
		List<PotionEffectType> effectList = new ArrayList<>(effectTypes);
		return effectList.get(random.nextInt(effectList.size()));
	}
}
