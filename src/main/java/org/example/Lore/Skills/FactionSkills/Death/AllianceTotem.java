/*
 * Spawns a temporary totem for the player's faction. activate checks a per-player cooldown and
 * that no totem is live, then places a motionless wither skeleton at the player's feet. A
 * repeating task pulses effects every second on players within 10 blocks, and a delayed task
 * removes the totem after 30 seconds. onTotemKilled ends the totem early on a killing hit. All
 * three paths share the static activeTotems map, and whichever runs first clears the owner's
 * entry.
 */
package org.example.Lore.Skills.FactionSkills.Death;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class AllianceTotem implements Skill, Listener {
	private static final int COOLDOWN_SECONDS = 1800;
	private static final int TOTEM_DURATION_TICKS = 600;
	private static final int EFFECT_RADIUS = 10;

	/**
	 * Start times here are epoch milliseconds, turned into seconds only for the comparison.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	/**
	 * Maps an owner's UUID to their live totem; an entry blocks a second activation and lets
	 * onTotemKilled find the owner.
	 */
	private static final Map<UUID, WitherSkeleton> activeTotems = new HashMap<>();

	@Override
	public String getId() {
		return "totem";
	}

	@Override
	public String getDisplayName() {
		return ChatColor.DARK_RED + "Тотем";
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.WITHER_SKELETON_SKULL);
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(getDisplayName());
			meta.setLore(List.of(
					ChatColor.GRAY + "Создаёт тотем, дающий баффы вашей фракции",
					ChatColor.GRAY + "и слепоту врагам в радиусе 10 блоков.",
					ChatColor.GRAY + "Кулдаун: 30 минут"
			));
			item.setItemMeta(meta);
		}
		return item;
	}

	@Override
	public void activate(Player player, Block clickedBlock) {
		UUID playerId = player.getUniqueId();
		long now = System.currentTimeMillis();
		long lastUsed = cooldowns.getOrDefault(playerId, 0L);
		long timePassed = (now - lastUsed) / 1000L;

		// Example: 20 minutes after a use, timePassed is 1200, so timeLeft is 600 and the message
		// shows 10м 0с.
		if (timePassed < COOLDOWN_SECONDS) {
			long timeLeft = COOLDOWN_SECONDS - timePassed;
			player.sendMessage(ChatColor.RED + "Навык Тотем на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
			return;
		}

		if (activeTotems.containsKey(playerId)) {
			player.sendMessage(ChatColor.RED + "У вас уже активен тотем!");
			return;
		}

		Location loc = player.getLocation();
		WitherSkeleton totem = (WitherSkeleton) loc.getWorld().spawnEntity(loc, EntityType.WITHER_SKELETON);
		// With AI off the skeleton stays put; its max health is raised to 40 and then filled, so
		// it starts at full health.
		totem.setAI(false);
		totem.setSilent(true);
		totem.setInvulnerable(false);
		totem.setCustomName(ChatColor.DARK_PURPLE + "Тотем Альянса Смерти");
		totem.setCustomNameVisible(true);
		totem.setPersistent(false);
		totem.getAttribute(Attribute.MAX_HEALTH).setBaseValue(40.0);
		totem.setHealth(40.0);
		totem.getEquipment().clear();
		totem.getEquipment().setItemInMainHand(null);
		totem.getEquipment().setItemInOffHand(null);
		totem.setRemoveWhenFarAway(false);
		totem.setCanPickupItems(false);

		activeTotems.put(playerId, totem);
		cooldowns.put(playerId, now);

		player.sendMessage(ChatColor.DARK_PURPLE + "Вы активировали Тотем!");

		// Every second: buff allies and debuff everyone else near the totem
		Bukkit.getScheduler().runTaskTimer(Main.getPlugin(Main.class), task -> {
			// This check runs first on each pulse, so once the totem is gone the next run drops
			// the map entry and stops this timer.
			if (!totem.isValid() || totem.isDead()) {
				activeTotems.remove(playerId);
				task.cancel();
				return;
			}

			totem.getWorld().getPlayers().stream()
					.filter(p -> p.getLocation().distance(totem.getLocation()) <= EFFECT_RADIUS)
					.forEach(p -> {
						if (HelpfulMethods.isAlly(p, player)) {
							// Effects last 40 ticks and the pulse repeats every 20, so they stay
							// unbroken while a player is in range and run out within two seconds
							// after they leave; ambient true with particles false hides the
							// swirls.
							p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 0, true, false));
							p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 0, true, false));
						} else {
							p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0, true, false));
							p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, true, false));
						}
					});
		}, 0L, 20L);

		Bukkit.getScheduler().runTaskLater(Main.getPlugin(Main.class), () -> {
			if (totem.isValid() && !totem.isDead()) {
				totem.remove();
			}
			// This removes the entry even if the totem already died; removing a missing key does
			// nothing.
			activeTotems.remove(playerId);
		}, TOTEM_DURATION_TICKS);
	}

	@EventHandler
	public void onTotemKilled(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof WitherSkeleton totem)) return;

		UUID ownerId = null;
		for (Map.Entry<UUID, WitherSkeleton> entry : activeTotems.entrySet()) {
			if (entry.getValue().equals(totem)) {
				ownerId = entry.getKey();
				break;
			}
		}

		if (ownerId == null) return;

		// Acts only on the killing hit: at 5 health, a 7-damage hit gives 5 - 7 <= 0. The removal
		// waits one tick, so it happens outside the damage event.
		if (totem.getHealth() - event.getFinalDamage() <= 0.0) {
			activeTotems.remove(ownerId);
			Bukkit.getScheduler().runTask(Main.getPlugin(Main.class), totem::remove);
		}
	}

	/**
	 * Formats seconds as minutes and seconds; for example, 125 gives 2м 5с.
	 */
	private String formatTime(long seconds) {
		long minutes = seconds / 60;
		long secs = seconds % 60;
		return minutes + "м " + secs + "с";
	}
}
