/*
 * Implements a blood-letting skill. After a 30-minute cooldown kept in seconds, activate damages
 * the player and then, by chance, gives them Blood items. Two level checks raise both the damage
 * and the reward, so higher-level players pay more health for a surer and larger return.
 */
package org.example.Lore.Skills.FactionSkills.Death;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.example.Items.Material.Blood;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class BloodTake implements Skill {
	Random random = new Random();
	private static final int COOLDOWN_TIME = 1800;
	private static final int DAMAGE_TO_USER = 4;
	/**
	 * Keyed by the player's UUID, with times in seconds. No entry means never used.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	@Override
	public String getId() {
		return "blood_take";
	}

	@Override
	public String getDisplayName() {
		return ChatColor.DARK_RED + "Пролитие крови.";
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.POTION);
		PotionMeta meta = (PotionMeta) item.getItemMeta();
		meta.setDisplayName(getDisplayName());
		meta.setLore(Arrays.asList(
				ChatColor.GRAY + "Вы льёте свою кровь. Возможно, вы получите её назад.",
				ChatColor.GRAY + "Кулдаун: 30 минут."
		));
		meta.setColor(Color.RED);
		meta.setBasePotionType(PotionType.WATER);
		item.setItemMeta(meta);
		return item;
	}

	@Override
	public void activate(Player player, Block clickedBlock) {
		long currentTime = System.currentTimeMillis() / 1000;

		Long lastUsed = cooldowns.get(player.getUniqueId());
		if (lastUsed != null && (currentTime - lastUsed) < COOLDOWN_TIME) {
			long timeLeft = COOLDOWN_TIME - (currentTime - lastUsed);
			player.sendMessage(ChatColor.RED + "Пролитие крови на кулдауне. Подождите еще " + timeLeft + " секунд.");
			return;
		}

		// The cooldown is recorded before the damage and the roll, so it is spent even when the
		// roll misses.
		cooldowns.put(player.getUniqueId(), currentTime);

		int extraDamage = 0;
		// Each passing level check adds 2 damage to the base 4, giving 4 with neither, 6 with one
		// and 8 with both.
		if (Main.getInstance().hasLevel(player, 4)) {
			extraDamage += 2;
		}
		if (Main.getInstance().hasLevel(player, 8)) {
			extraDamage += 2;
		}

		int damage = DAMAGE_TO_USER + extraDamage;
		player.damage(damage);

		double chance = 0.50;
		// nextDouble returns a value below 1.0, so a chance of 1.0 always succeeds; at 0.50, about
		// half of all uses give nothing.
		if (Main.getInstance().hasLevel(player, 4)) {
			chance = 1.0;
		}

		if (random.nextDouble() <= chance) {
			ItemStack blood = Blood.createBlood();
			// The player gets one item, or two when the level 8 check passes.
			int amount = 1;
			if (Main.getInstance().hasLevel(player, 8)) {
				amount++;
			}
			blood.setAmount(amount);

			// addItem returns whatever did not fit; those stacks are dropped at the player's feet
			// instead of being lost.
			HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(blood);

			if (!leftover.isEmpty()) {
				for (ItemStack item : leftover.values()) {
					player.getWorld().dropItemNaturally(player.getLocation(), item);
				}
				player.sendMessage(ChatColor.YELLOW + "Недостаточно места в инвентаре, предмет упал на землю!");
			}

			player.sendMessage(ChatColor.DARK_RED + "Вы активировали Пролитие крови!");
		} else {
			player.sendMessage(ChatColor.DARK_RED + "Вы пролили кровь мимо.");
		}
	}
}
