package org.bukkit.boss;

// Stand-in for the server API: KeyedBossBar, a boss bar registered under a key.

import org.bukkit.Keyed;

public interface KeyedBossBar extends BossBar, Keyed {
}
