/*
 * Applies a weather-event status effect to any living entity or player that moves. Each move
 * re-reads both event flags from the main plugin instance and refreshes a 20-second hidden effect,
 * so the effect keeps renewing while the entity moves and fades about 20 seconds after the event
 * ends or the entity stops.
 */
package org.example.Global.Events.WeatherEvents.System;

import io.papermc.paper.event.entity.EntityMoveEvent;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Main;

public class WeatherEffectListener implements Listener {

    public WeatherEffectListener() {
    }

    @EventHandler
    private void OnPlayerMove(EntityMoveEvent event){
        LivingEntity entity = event.getEntity();
        // Freeze is checked first, so if both events are active only slowness is given.
        if(Main.getInstance().getFreezeEvent().isActive()){
            // 400 ticks is 20 seconds at 20 ticks per second. Amplifier 0 is level I, ambient is
            // on and particles are off.
            entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 0, true, false));
        } else if(Main.getInstance().getFrogRainEvent().isActive()){
            entity.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 400, 0, true, false));
        }
    }

    // The living-entity move event leaves players out; their moves come here.
    @EventHandler
    private void onPlayerMove(PlayerMoveEvent event){
        LivingEntity entity = event.getPlayer();
        // Same precedence as the entity handler: freeze wins over frog rain.
        if(Main.getInstance().getFreezeEvent().isActive()){
            entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 0, true, false));
        } else if(Main.getInstance().getFrogRainEvent().isActive()){
            entity.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 400, 0, true, false));
        }
    }
}
