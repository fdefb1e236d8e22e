package org.bukkit.entity;

// Stand-in for the server API: ArmorStand, a living-entity stand that can be a marker.

public interface ArmorStand extends LivingEntity {
    void setMarker(boolean marker);

    void setSmall(boolean small);

    void setVisible(boolean visible);
}
