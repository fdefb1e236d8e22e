package org.bukkit.advancement;

// Stand-in for the server API: Advancement, a registered advancement (known by its key).

import org.bukkit.Keyed;

public interface Advancement extends Keyed {
}
