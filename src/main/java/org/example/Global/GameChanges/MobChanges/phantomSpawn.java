/*
 * Stops phantoms from appearing through world spawning, logs the reason for every phantom spawn,
 * and resets a player's rest statistic whenever they get out of bed.
 */
package org.example.Global.GameChanges.MobChanges;

import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.example.Main;

public class phantomSpawn implements Listener {
    @EventHandler
    public void onPhantomNaturalSpawn(CreatureSpawnEvent event) {
        if (event.getEntityType() == EntityType.PHANTOM) {
            // Отменяем только НАТУРАЛЬНЫЕ причины спавна
            CreatureSpawnEvent.SpawnReason reason = event.getSpawnReason();
            switch (reason) {
                // Cancelling and also removing the entity leaves no phantom for these reasons;
                // other reasons, such as commands or spawn eggs, pass untouched.
                case NATURAL, DEFAULT, PATROL, REINFORCEMENTS, JOCKEY, MOUNT -> {
                    event.setCancelled(true);
                    event.getEntity().remove();
                }
            }
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntityType() == EntityType.PHANTOM) {
            Main.getInstance().getLogger().info("Phantom spawned with reason: " + event.getSpawnReason());
        }
    }

    @EventHandler
    public void onBedLeave(PlayerBedLeaveEvent event) {
        Player player = event.getPlayer();

        // Сбрасываем статистику
        player.setStatistic(Statistic.TIME_SINCE_REST, 0);

        Main.getInstance().getLogger().info("[PhantomDebug] Reset sleep timer for " + player.getName() + " after bed leave.");
    }
}
