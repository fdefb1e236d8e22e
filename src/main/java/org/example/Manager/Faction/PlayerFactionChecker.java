package org.example.Manager.Faction;

import org.bukkit.event.Listener;

/**
 * Empty listener with no handlers, state or behaviour of its own. Main registers it, but nothing
 * shows what it should check; FactionChoice already asks a player without a faction to choose.
 */
public class PlayerFactionChecker implements Listener {
}
