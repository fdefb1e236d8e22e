/*
 * Grants regeneration and resistance to the caster's allies within a 20-block radius, only during
 * the daytime half of the world clock and at most once per ten minutes per player. activate checks
 * the time of day first, then the per-player cooldown map, and records the new use. Only then does
 * it work out effect length and strength from the caster's levels through plugin.hasLevel. The
 * cooldown map belongs to this instance, so a use is remembered only by the ThanksPray object that
 * handled it.
 */
package org.example.Lore.Skills.FactionSkills.Light;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.example.Lore.Skills.System.Skill;
import org.example.Main;
import org.example.Manager.HelpfulMethods;

public class ThanksPray implements Skill {
    /**
     * Effect length in seconds before level bonuses; it is multiplied by 20 later to get ticks.
     */
    private static final int BASE_DURATION = 20;
    private static final int COOLDOWN_TIME = 600; // 10 минут

    private final Main plugin;
    /**
     * Maps a player UUID to the epoch second of their last accepted use; a missing entry reads as
     * 0, so a first use is never blocked.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public ThanksPray(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "thanks_pray";
    }

    @Override
    public String getDisplayName() {
        return ChatColor.AQUA + "Молитва о благодарности";
    }

    @Override
    public ItemStack getIcon() {
        ItemStack item = new ItemStack(Material.GLOWSTONE_DUST);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(getDisplayName());
        meta.setLore(List.of(
                ChatColor.GRAY + "Днём вы можете получить регенерацию и сопротивление.",
                ChatColor.GRAY + "Накладывается и на союзников",
                ChatColor.GRAY + "Кулдаун: 10 минут"
        ));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void activate(Player player, Block clickedBlock ) {
        // Проверка дня
        if (!isDay(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "Сейчас ночь. Вы не можете помолиться.");
            return;
        }

        // Проверка кулдауна
        long now = System.currentTimeMillis() / 1000;
        UUID uuid = player.getUniqueId();
        long lastUsed = cooldowns.getOrDefault(uuid, 0L);

        if (now - lastUsed < COOLDOWN_TIME) {
            long timeLeft = COOLDOWN_TIME - (now - lastUsed);
            player.sendMessage(ChatColor.RED + "Молитва ещё не готова. Подождите " + timeLeft + " сек.");
            return;
        }

        // Установи кулдаун
        cooldowns.put(uuid, now);

        // Считаем бонус на продолжительность
        int extra = 0;
        if (plugin.hasLevel(player, 4)) extra += 5;
        if (plugin.hasLevel(player, 6)) extra += 5;
        if (plugin.hasLevel(player, 8)) extra += 5;
        if (plugin.hasLevel(player, 10)) extra += 5;
        int duration = BASE_DURATION + extra;

        // Level 7 raises both effects from amplifier 0 to 1.
        int amplifier = plugin.hasLevel(player, 7) ? 1 : 0;

        // Накладываем эффекты на союзников в радиусе
        for (Player p : HelpfulMethods.getPlayersInRadius(player, 20.0)) {
            // Only players for which isAlly holds receive the effects and the notice.
            if (HelpfulMethods.isAlly(player, p)) {
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration * 20, amplifier));
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, duration * 20, amplifier));
                p.sendMessage(ChatColor.AQUA + "Ваш союзник использовал: " + getDisplayName());
            }
        }
    }

    private boolean isDay(World world) {
        // getTime gives the tick within the day cycle; 0 to 11999 count as day, so 12000 and later
        // refuses the prayer.
        long time = world.getTime();
        return time >= 0 && time < 12000;
    }



}
