package org.bukkit.inventory.meta;

// Stand-in for the server API: PotionMeta, the base type, custom effects and colour of a potion.

import java.util.List;
import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    PotionType getBasePotionType();

    void setBasePotionType(PotionType type);

    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    /** Adds the effect; one of the same type is replaced only when overwrite is true (else false is returned). */
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    PotionMeta clone();
}
