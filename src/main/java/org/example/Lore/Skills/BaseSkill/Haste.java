package org.example.Lore.Skills.BaseSkill;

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

public class Haste implements Skill{

    private static final int COOLDOWN_SECONDS = 1800;
    /**
     * Unlike the other skills, this map stores last use in milliseconds; activate converts the
     * difference to whole seconds.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    @Override
    public String getId() {
        return "haste";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.GOLD + "Благоловление гномов";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack icon = new ItemStack(Material.GOLDEN_PICKAXE);
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getDisplayName());

            meta.setLore(List.of(
                    ChatColor.GRAY + "Выдаёт эффект Спешка на 5 минут.",
                    ChatColor.GRAY + "Кулдаун: 30 минут"
            ));

            icon.setItemMeta(meta);
        }
        return icon;
    }

    @Override
    public void activate(Player player, Block clickedBlock) {
        long currentTime = System.currentTimeMillis();
        long lastUse = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Integer division truncates to whole seconds. Example: 90,500 ms passed gives 90 s, so
        // timeLeft is 1710, shown as "28м 30с".
        long timePassed = (currentTime - lastUse) / 1000;

        if (timePassed < COOLDOWN_SECONDS) {
            long timeLeft = COOLDOWN_SECONDS - timePassed;
            player.sendMessage(ChatColor.RED + "Навык Благоловление гномов на кулдауне. Подождите ещё " + formatTime(timeLeft) + ".");
            return;
        }
        // 300 * 20 = 6000 ticks, which is five minutes; amplifier 0 is Haste I, shown with ambient
        // and particle flags on.
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 300 * 20, 0, true, true));
        player.sendMessage(ChatColor.AQUA + "Вы активировали Благоловление гномов!");
        // The cooldown is written only after the effect is applied, so refused attempts do not
        // reset the timer.
        cooldowns.put(player.getUniqueId(), currentTime);
    }

    /**
     * Splits a second count into whole minutes and leftover seconds, for example 125 gives "2м
     * 5с"; it is called only with a positive timeLeft.
     */
    private String formatTime(long seconds) {
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "м " + secs + "с";
    }

}
