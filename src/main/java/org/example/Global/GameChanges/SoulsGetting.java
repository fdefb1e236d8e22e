/*
 * Gives soul items from bone meal use through two separate rolls. Right-clicking a sunflower while
 * holding bone meal in the main hand has a 5% chance each click to drop a dawn remains item.
 * Successful fertilizing by a player has a 5% chance to drop a nature soul, limited to one success
 * per player per calendar day.
 */
package org.example.Global.GameChanges;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.example.Items.Material.Souls;

public class SoulsGetting implements Listener {
    private final Random random = new Random();
    /**
     * Held only in memory, so the daily limit resets when the server restarts.
     */
    private final Map<UUID, LocalDate> lastReceivedDate = new HashMap<>();

    @EventHandler
    public void onBoneMealOnSunflower(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.SUNFLOWER) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // Only the main hand is checked, so bone meal in the off hand does not count.
        if (item.getType() != Material.BONE_MEAL) {
            return;
        }

        // Rolled on every qualifying right-click, with no daily limit, whether or not the bone
        // meal is used.
        if (Math.random() < 0.05) {
            ItemStack remains = Souls.createDawnRemains();
            block.getWorld().dropItemNaturally(block.getLocation(), remains);

            player.sendMessage(ChatColor.YELLOW + "Вы выбили Осколок света!");

            block.getWorld().playSound(block.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
            block.getWorld().spawnParticle(Particle.NOTE, block.getLocation(), 10, 0.4, 0.5, 0.4, 0.1);
        }
    }
    @EventHandler
    public void onBoneMealUse(BlockFertilizeEvent event) {
        // Fired only when the bone meal takes effect and is used up; a dispenser has no player.
        Player player = event.getPlayer();
        if (player == null) return;

        Block clickedBlock = event.getBlock();
        UUID uuid = player.getUniqueId();
        // The date uses the server's default time zone, so the limit resets at local midnight.
        LocalDate today = LocalDate.now();

        if (lastReceivedDate.containsKey(uuid) && lastReceivedDate.get(uuid).isEqual(today)) {
            return;
        }

        // The drop happens when the roll is at most 0.05.
        if (random.nextDouble() <= 0.05) {
            // The offset centres the drop on the block and lifts it one block up.
            Location dropLocation = clickedBlock.getLocation().add(0.5, 1.0, 0.5);
            clickedBlock.getWorld().dropItemNaturally(dropLocation, Souls.createNatureSoul());

            player.sendMessage(ChatColor.GREEN + "Вы получили Душу Природы! Энергия природы наполняет вас.");

            clickedBlock.getWorld().playSound(dropLocation, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
            clickedBlock.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, dropLocation, 10, 0.4, 0.5, 0.4, 0.1);

            // The date is recorded only on success, so failed rolls can be retried the same day.
            lastReceivedDate.put(uuid, today);
        }
    }
}
