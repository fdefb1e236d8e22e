package org.bukkit;

// Stand-in for the server API: Statistic, written from the plug-in's callers.
public enum Statistic {
    KILL_ENTITY,
    MOB_KILLS,
    PLAYER_KILLS,
    SPRINT_ONE_CM,
    TIME_SINCE_REST;
}
