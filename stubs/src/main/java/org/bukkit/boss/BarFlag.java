package org.bukkit.boss;

// Stand-in for the server API: BarFlag, the extra effects a boss bar can carry (the plug-in passes none).

public enum BarFlag {
    ;
}
