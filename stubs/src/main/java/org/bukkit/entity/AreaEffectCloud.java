package org.bukkit.entity;

// Stand-in for the server API: AreaEffectCloud, a lingering cloud that gives its effects to living entities inside it.

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.potion.PotionEffect;

public interface AreaEffectCloud extends Entity {
    void setDuration(int ticks);

    void setParticle(Particle particle);

    void setRadius(float radius);

    void setColor(Color color);

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
}
