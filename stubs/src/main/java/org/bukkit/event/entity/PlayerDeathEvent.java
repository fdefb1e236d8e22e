package org.bukkit.event.entity;

// Stand-in for the server API: a player dies; listeners may move drops into the items kept.
import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private final List<ItemStack> itemsToKeep = new ArrayList<>();
    private final String deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    /** Items the player keeps through death (empty at first). */
    public List<ItemStack> getItemsToKeep() {
        return itemsToKeep;
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
