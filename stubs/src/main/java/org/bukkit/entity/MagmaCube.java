package org.bukkit.entity;

// Stand-in for the server API: MagmaCube, the nether slime.

public interface MagmaCube extends Slime {
}
