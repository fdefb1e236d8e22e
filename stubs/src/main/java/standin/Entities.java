package standin;

// Stand-in for the server API: making entities and players, and ticking them (the server's entity side).

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.inventory.ItemStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

public final class Entities {
    private Entities() {
    }

    /** Spawns an entity of the type (its interface) into the location's world, reason CUSTOM. */
    public static Entity spawn(Location loc, EntityType type) {
        return spawn(loc, type, SpawnReason.CUSTOM, null);
    }

    /**
     * Builds the entity, lets setup adjust it, adds it to the world and, for a living one, fires CreatureSpawnEvent
     * (cancelled: it is removed again, dead and invalid).
     */
    public static Entity spawn(Location loc, EntityType type, SpawnReason reason, Consumer<Entity> setup) {
        if (type == EntityType.PLAYER) throw new IllegalArgumentException("players join, they are not spawned");
        EntityState state = new EntityState(type, UUID.randomUUID(), loc);
        Entity entity = create(state, type.getEntityClass());
        if (setup != null) setup.accept(entity);
        ((WorldImpl) loc.getWorld()).addEntity(entity);
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) entity.remove();
        }
        return entity;
    }

    /** A player with the fixed offline-mode UUID of the name, standing at loc; joining adds it to the world. */
    public static Player newPlayer(String name, Location loc) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        boolean known = Bukkit.getServer() != null && Bukkit.getOfflinePlayer(id).hasPlayedBefore();
        return (Player) create(new PlayerState(name, id, loc, known), Player.class);
    }

    /** An item entity holding a copy of the stack; players pick it up after 10 ticks. */
    public static Item dropItem(Location loc, ItemStack stack) {
        Item item = (Item) spawn(loc, EntityType.ITEM);
        item.setItemStack(stack.clone());
        return item;
    }

    /** The state behind an entity made here (null for anything else). */
    public static EntityState state(Entity e) {
        return (EntityState) EntityHandler.targetOf(e);
    }

    /** Runs entity ticks in every world: fire, potion effects, projectiles, clouds, item pick-up, respawns. */
    public static void tickAll(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (World w : Bukkit.getWorlds()) {
                for (Entity e : new ArrayList<>(((WorldImpl) w).entityList())) {
                    EntityState s = state(e);
                    if (s != null) s.tick();
                }
            }
        }
    }

    private static Entity create(EntityState state, Class<?> type) {
        Entity entity = (Entity) EntityHandler.proxy(state, state.props, type);
        state.bind(entity);
        return entity;
    }
}
