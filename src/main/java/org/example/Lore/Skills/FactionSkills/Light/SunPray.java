/*
 * Daytime-only prayer skill with a 30-minute cooldown per player, stored in seconds. After the day
 * and cooldown checks, a player at the required level gets regeneration and speed whose length
 * grows with level, a random number of light shards, 15 experience, an XP bar and a refreshed tab
 * name. The cooldown is recorded before the level check, so a player below it still uses up the
 * cooldown and only gets the closing message.
 */
package org.example.Lore.Skills.FactionSkills.Light;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Skills.System.Skill;
import org.example.Main;

public class SunPray implements Skill {
    /**
     * Shared by every call to giveSacrificeReward on this instance.
     */
    Random random = new Random();

    private static final int COOLDOWN_TIME = 1800;

    private final Main plugin;
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public SunPray(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "sun_pray";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.AQUA + "Молитва";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.SHROOMLIGHT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Днём вы можете помолиться бывшему божеству.",
                ChatColor.GRAY + "Кулдаун: 30 минут"
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        if (!isDay(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "Сейчас ночь. Вы не можете помолиться.");
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        UUID uuid = player.getUniqueId();
        long lastUsed = cooldowns.getOrDefault(uuid, 0L);

        if (now - lastUsed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - (now - lastUsed);
            player.sendMessage(ChatColor.RED + "Молитва ещё не готова. Подождите " + timeLeft + " сек.");
            return;
        }

        cooldowns.put(uuid, now);

        // Below this level nothing happens except the closing message, yet the cooldown has
        // already been set.
        if (plugin.hasLevel(player, 1)) {
            // The 1–3 shard defaults apply to the lowest tier, which only sets a duration.
            int duration = 0;
            int min = 1;
            int max = 3;

            // Проверяем от высшего уровня к низшему
            if (Main.getInstance().hasLevel(player, 10)) {
                duration = 12000;
                min = 4;
                max = 8;
            } else if (Main.getInstance().hasLevel(player, 7)) {
                duration = 8400;
                min = 4;
                max = 6;
            } else if (Main.getInstance().hasLevel(player, 5)) {
                // Example: a player who matches level 5 but not 7 gets 6000 ticks (5 minutes) of
                // effects and 3–6 shards.
                duration = 6000;
                min = 3;
                max = 6;
            } else if (Main.getInstance().hasLevel(player, 3)) {
                duration = 3600;
                min = 2;
                max = 4;
            } else if (Main.getInstance().hasLevel(player, 1)) {
                // 1200 ticks is one minute.
                duration = 1200;
            }

            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 0));

            giveSacrificeReward(player, min, max);
            // The same 15 is shown on the XP bar below.
            Main.getInstance().getLevelManager().addExperience(uuid, 15);

            LevelUp levelUp = new LevelUp(Main.getInstance());
            levelUp.showXpGainBar(player, 15);

            plugin.updateTabName(player);
        }

        player.sendMessage("§3Ваше сердце наполняется приятным теплом после молитвы.");
    }

    private boolean isDay(World world) {
        long time = world.getTime();
        // Day is world time 0 to 11999 of the 24000-tick cycle.
        return time >= 0 && time < 12000;
    }


    private void giveSacrificeReward(Player player, int minItems, int maxItems) {
        // nextInt(max − min + 1) returns 0 to max − min, and adding min makes the range inclusive;
        // e.g. 2–4 draws from 0–2 and yields 2, 3 or 4.
        int itemCount = random.nextInt((maxItems - minItems) + 1) + minItems;

        for (int i = 0; i < itemCount; i++) {
            // A fresh single shard is built on each pass, so itemCount sets how many shards are
            // handed out.
            ItemStack rewardItem = SacrificeMaterials.createShardOfLight();
            // addItem returns whatever did not fit; each leftover is dropped at the player's
            // position, so a full inventory loses no shards.
            for (ItemStack leftover : player.getInventory().addItem(rewardItem).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }
}
