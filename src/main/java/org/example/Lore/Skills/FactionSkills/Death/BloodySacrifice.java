/*
 * Implements a self-damage buff skill. activate checks a per-player cooldown kept in seconds,
 * damages the player and grants Strength II and Speed II. Levels 9 and 10 each lengthen the buffs
 * by 5 ticks and add one point of damage. The plugin reference is static and set by the
 * constructor, so an instance must be built before any call to activate.
 */
package org.example.Lore.Skills.FactionSkills.Death;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class BloodySacrifice implements Skill {
	/**
	 * Buff length is in ticks: 300 ticks is 15 seconds, and the level bonuses give 300, 305 or
	 * 310.
	 */
	private static final int DURATION = 300;
	private static final int COOLDOWN_TIME = 1200;
	private static final int DAMAGE_TO_USER = 8;
	/**
	 * Maps a player's UUID to the epoch second of their last use; a missing entry means the skill
	 * is ready.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	private static Main plugin;

	public BloodySacrifice(Main plugin) {
		BloodySacrifice.plugin = plugin;
	}

	@Override
	public String getId() {
		return "bloody_sacrifice";
	}

	@Override
	public String getDisplayName() {
		return ChatColor.DARK_RED + "Кровавая жертва.";
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.REDSTONE);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(getDisplayName());
		meta.setLore(List.of(
				ChatColor.GRAY + "Накладывает баффы взамен на здоровье.",
				ChatColor.GRAY + "Кулдаун: 30 минут"
		));
		item.setItemMeta(meta);
		return item;
	}

	@Override
	public void activate(Player player, Block clickedBlock) {
		long currentTime = System.currentTimeMillis() / 1000;

		Long lastUsed = cooldowns.get(player.getUniqueId());
		if (lastUsed != null && (currentTime - lastUsed) < COOLDOWN_TIME) {
			long timeLeft = COOLDOWN_TIME - (currentTime - lastUsed);
			player.sendMessage(ChatColor.RED + "Кровавая жертва на кулдауне. Подождите еще " + timeLeft + " секунд.");
			return;
		}

		// The timestamp is stored before the damage, so the cooldown runs from this moment
		// whatever follows.
		cooldowns.put(player.getUniqueId(), currentTime);

		int extraDuration = 0;
		if (plugin.hasLevel(player, 9)){
			extraDuration += 5;
		}
		if (plugin.hasLevel(player, 10)){
			extraDuration += 5;
		}
		int duration = DURATION + extraDuration;

		int negatedExtraDamage = 0;
		if (plugin.hasLevel(player, 9)) {
			negatedExtraDamage = negatedExtraDamage - 1;
		}
		if (plugin.hasLevel(player, 10)) {
			negatedExtraDamage = negatedExtraDamage - 1;
		}
		// negatedExtraDamage is 0, -1 or -2, so subtracting it gives 8, 9 or 10 damage.
		int damage = DAMAGE_TO_USER - negatedExtraDamage;

		player.damage(damage);

		// Amplifier 1 is level II, and both effects use the same duration.
		player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, duration, 1));
		player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 1));

		player.sendMessage(ChatColor.DARK_RED + "Вы активировали Кровавую жертву!");
	}
}
