/*
 * Turns right-clicks with a heart of the sea named as one of three souls into a world weather
 * change: thunderstorm, rain or clear sky, announced to all players. Each use consumes one item.
 * About one use in ten fails, which still consumes the item but leaves the weather unchanged.
 * createWeatherItem builds the souls with coloured names, and the listener strips colours before
 * comparing, so only the plain text must match.
 */
package org.example.Items.Usable.Other;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WeatherSouls implements Listener {

    @EventHandler
    private void onUseWeatherItem(PlayerInteractEvent event) {
        if (!(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) return;
        // Only the main-hand event proceeds, so one right-click is handled once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();

        World world = player.getWorld();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        if (item.getType() == Material.HEART_OF_THE_SEA && meta.hasLore()) {
            // Colour codes are removed and case is ignored, so a soul renamed with other colours
            // still works.
            String displayName = ChatColor.stripColor(meta.getDisplayName());
            // Math.random() is in [0, 1), so the check "> 0.9" fails roughly 10% of the time.
            double successChance = 0.9;
            // Any other heart of the sea with a name and lore returns here, untouched.
            if (!displayName.equalsIgnoreCase("Душа бури.") && !displayName.equalsIgnoreCase("Душа дождя.")
                    && !displayName.equalsIgnoreCase("Душа солнца.")) return;

            // The failure roll comes after the name check, so only the three souls can be
            // consumed by it.
            if (Math.random() > successChance) {
                player.sendMessage(String.valueOf(ChatColor.DARK_RED) + "Затмение отказало вам.");
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 0.5f);
                item.setAmount(item.getAmount() - 1);
                return;
            }

            if (displayName.equalsIgnoreCase("Душа бури.")) {
                // A storm with thunder gives a thunderstorm; the next branch keeps the storm but
                // turns thunder off for plain rain.
                world.setStorm(true);
                world.setThundering(true);
                Bukkit.broadcastMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.YELLOW + player.getName() + " воззвал к силам гроз!");

            } else if (displayName.equalsIgnoreCase("Душа дождя.")) {
                world.setStorm(true);
                world.setThundering(false);
                Bukkit.broadcastMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.YELLOW + player.getName() + " воззвал к силам вод!");

            } else if (displayName.equalsIgnoreCase("Душа солнца.")) {
                // Clearing both flags gives clear weather.
                world.setStorm(false);
                world.setThundering(false);
                Bukkit.broadcastMessage(ChatColor.GOLD + "[Затмение] " + ChatColor.YELLOW + player.getName() + " воззвал к силам светила!");
            }

            // Reached only for names matching one of the three souls.
            item.setAmount(item.getAmount() - 1);
        }
    }

    /**
     * The type is matched ignoring case; an unknown type still gets its meta written back, but
     * with no name or lore, so the listener ignores that item.
     */
    public static ItemStack createWeatherItem(String type) {
        ItemStack item = new ItemStack(Material.HEART_OF_THE_SEA);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (type.equalsIgnoreCase("storm")) {
                meta.setDisplayName(String.valueOf(ChatColor.AQUA) + "Душа бури.");
                meta.setLore(Arrays.asList(
                        String.valueOf(ChatColor.GRAY) + "Вы чувствуете электрические разряды.",
                        String.valueOf(ChatColor.GOLD) + "Вызывает грозу."
                ));
            } else if (type.equalsIgnoreCase("rain")) {
                meta.setDisplayName(String.valueOf(ChatColor.AQUA) + "Душа дождя.");
                meta.setLore(Arrays.asList(
                        String.valueOf(ChatColor.GRAY) + "Внутри плещется вода.",
                        String.valueOf(ChatColor.GOLD) + "Вызывает дождь."
                ));
            } else if (type.equalsIgnoreCase("sun")) {
                meta.setDisplayName(String.valueOf(ChatColor.AQUA) + "Душа солнца.");
                meta.setLore(Arrays.asList(
                        String.valueOf(ChatColor.GRAY) + "Сердце наполнено горячей магмой.",
                        String.valueOf(ChatColor.GOLD) + "Вызывает солнце."
                ));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
