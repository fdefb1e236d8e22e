package standin;

// Stand-in for the server API: the in-memory world (flat default terrain, a sparse map of changed blocks, entities, time, weather).

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class WorldImpl implements World {
    public static final int MIN_HEIGHT = -64;
    public static final int MAX_HEIGHT = 320;
    /** The flat terrain: stone up to y=61, dirt at y=62, grass block at y=63, air above. */
    public static final int GRASS_Y = 63;

    private record Pos(int x, int y, int z) {
    }

    private record Column(int x, int z) {
    }

    private final String name;
    private final Environment environment;
    private final Map<Pos, Material> changedBlocks = new HashMap<>();
    private final Map<Pos, BlockDataImpl> blockData = new HashMap<>();
    private final Map<Column, Biome> biomes = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Full time = timeBase + the scheduler's current tick, so the clock runs with the server's ticks. */
    private long timeBase;
    private boolean storm;
    private boolean thundering;
    private long clearWeatherUntilTick;

    public WorldImpl(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    // ---- entities (the contract) ----

    /** The live list of the entities in this world (players included). */
    public List<Entity> entityList() {
        return entities;
    }

    public void addEntity(Entity e) {
        if (!entities.contains(e)) {
            entities.add(e);
        }
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    // ---- name, time, weather ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    private static long currentTick() {
        StandinServer s = StandinServer.get();
        return s == null ? 0 : s.scheduler().currentTick();
    }

    /** Ticks since the world began (the time of day plus whole days). */
    public long getFullTime() {
        return timeBase + currentTick();
    }

    @Override
    public long getTime() {
        return Math.floorMod(getFullTime(), 24000L);
    }

    /** Sets the time of day (0-23999), keeping the day count. */
    @Override
    public void setTime(long time) {
        long full = getFullTime();
        long wanted = Math.floorDiv(full, 24000L) * 24000L + Math.floorMod(time, 24000L);
        timeBase += wanted - full;
    }

    /** Day from 0 to 12999 and again from 23000 on. */
    public boolean isDay() {
        long t = getTime();
        return t < 13000 || t >= 23000;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
        if (storm) {
            clearWeatherUntilTick = 0;
        }
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        if (thundering) {
            clearWeatherUntilTick = 0;
        }
    }

    /** The ticks the sky is still meant to stay clear. */
    public int getClearWeatherDuration() {
        return (int) Math.max(0, clearWeatherUntilTick - currentTick());
    }

    /** Clears the sky (no storm, no thunder) and records how long it is meant to stay clear. */
    @Override
    public void setClearWeatherDuration(int ticks) {
        storm = false;
        thundering = false;
        clearWeatherUntilTick = currentTick() + ticks;
    }

    // ---- blocks and terrain ----

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GRASS_Y + 1, 0.5);
    }

    /** The flat terrain's block at a height. */
    public static Material defaultType(int y) {
        if (y < MIN_HEIGHT || y > GRASS_Y) {
            return Material.AIR;
        }
        if (y == GRASS_Y) {
            return Material.GRASS_BLOCK;
        }
        return y == GRASS_Y - 1 ? Material.DIRT : Material.STONE;
    }

    public Material typeAt(int x, int y, int z) {
        Material m = changedBlocks.get(new Pos(x, y, z));
        return m != null ? m : defaultType(y);
    }

    /** Sets a block's type; its block data starts fresh for the new type. */
    public void setTypeAt(int x, int y, int z, Material type) {
        Pos p = new Pos(x, y, z);
        blockData.remove(p);
        if (type == defaultType(y)) {
            changedBlocks.remove(p);
        } else {
            changedBlocks.put(p, type);
        }
    }

    /** The blocks that differ from the flat terrain, as "x y z TYPE" lines (kept in the run folder across a restart). */
    public List<String> savedBlocks() {
        List<String> lines = new ArrayList<>();
        changedBlocks.forEach((p, type) -> lines.add(p.x() + " " + p.y() + " " + p.z() + " " + type));
        return lines;
    }

    public void loadBlocks(List<String> lines) {
        for (String line : lines) {
            String[] a = line.split(" ");
            setTypeAt(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Material.valueOf(a[3]));
        }
    }

    /** A copy of the block's data (the stored one, or fresh data for its type). */
    public BlockDataImpl dataAt(int x, int y, int z) {
        BlockDataImpl stored = blockData.get(new Pos(x, y, z));
        return stored != null ? stored.clone() : BlockDataImpl.of(typeAt(x, y, z));
    }

    /** Stores a copy of the data and sets the block's type to the data's material. */
    public void setDataAt(int x, int y, int z, BlockDataImpl data) {
        setTypeAt(x, y, z, data.getMaterial());
        blockData.put(new Pos(x, y, z), data.clone());
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    /** The y of the highest block in the column that is not air (MIN_HEIGHT - 1 for an empty column). */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y >= MIN_HEIGHT; y--) {
            if (!typeAt(x, y, z).isAir()) {
                return y;
            }
        }
        return MIN_HEIGHT - 1;
    }

    @Override
    public Block getHighestBlockAt(Location loc) {
        return getBlockAt(loc.getBlockX(), getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()), loc.getBlockZ());
    }

    /** Sky light: 15 by day and 4 at night, 0 under any solid block above. */
    public int lightLevelAt(int x, int y, int z) {
        for (int above = y + 1; above < MAX_HEIGHT; above++) {
            if (typeAt(x, above, z).isSolid()) {
                return 0;
            }
        }
        return isDay() ? 15 : 4;
    }

    // ---- biomes (one per column) ----

    public Biome defaultBiome() {
        return switch (environment) {
            case NETHER -> Biome.NETHER_WASTES;
            case THE_END -> Biome.THE_END;
            default -> Biome.PLAINS;
        };
    }

    @Override
    public Biome getBiome(int x, int y, int z) {
        return biomes.getOrDefault(new Column(x, z), defaultBiome());
    }

    @Override
    public void setBiome(int x, int y, int z, Biome biome) {
        biomes.put(new Column(x, z), biome);
    }

    // ---- entity queries ----

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return getEntitiesByClass(LivingEntity.class).stream().toList();
    }

    @Override
    public List<Player> getPlayers() {
        return getEntitiesByClass(Player.class).stream().toList();
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e)) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** The entities inside the box of half-sizes dx, dy, dz around loc. */
    @Override
    public Collection<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= dx && Math.abs(l.getY() - loc.getY()) <= dy
                    && Math.abs(l.getZ() - loc.getZ()) <= dz) {
                found.add(e);
            }
        }
        return found;
    }

    /** The entities of a class within radius (a sphere) of loc. */
    private <T extends Entity> List<T> within(Location loc, double radius, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (T e : getEntitiesByClass(type)) {
            if (e.getLocation().distanceSquared(loc) <= radius * radius) {
                found.add(e);
            }
        }
        return found;
    }

    @Override
    public Collection<Player> getNearbyPlayers(Location loc, double radius) {
        return within(loc, radius, Player.class);
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location loc, double radius) {
        return within(loc, radius, LivingEntity.class);
    }

    // ---- spawning ----

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        return Entities.spawn(atThisWorld(loc), type);
    }

    @Override
    public <T extends Entity> T spawn(Location loc, Class<T> type) {
        return spawn(loc, type, null);
    }

    /** Spawns the entity type whose interface is the class; setup adjusts it before it joins the world. */
    @Override
    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> setup) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == type) {
                Consumer<Entity> before = setup == null ? null : e -> setup.accept(type.cast(e));
                return type.cast(Entities.spawn(atThisWorld(loc), t, CreatureSpawnEvent.SpawnReason.CUSTOM, before));
            }
        }
        throw new IllegalArgumentException("no entity type for " + type.getName());
    }

    @Override
    public FallingBlock spawnFallingBlock(Location loc, BlockData data) {
        return (FallingBlock) Entities.spawn(atThisWorld(loc), EntityType.FALLING_BLOCK);
    }

    @Override
    public Item dropItem(Location loc, ItemStack item) {
        return Entities.dropItem(atThisWorld(loc), item);
    }

    @Override
    public Item dropItemNaturally(Location loc, ItemStack item) {
        return Entities.dropItem(atThisWorld(loc), item);
    }

    private Location atThisWorld(Location loc) {
        Location l = loc.clone();
        l.setWorld(this);
        return l;
    }

    // ---- effects ----

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(loc, power, setFire, breakBlocks, null);
    }

    /**
     * A plain explosion: living entities within 2 x power blocks (the source excepted) take damage falling off
     * linearly from 4 x power at the centre. Blocks and fire are left alone.
     */
    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        double radius = 2.0 * power;
        if (radius <= 0) {
            return true;
        }
        for (LivingEntity e : within(loc, radius, LivingEntity.class)) {
            if (e == source || e.isDead()) {
                continue;
            }
            double damage = 4.0 * power * (1 - e.getLocation().distance(loc) / radius);
            if (damage > 0) {
                if (source != null) {
                    e.damage(damage, source);
                } else {
                    e.damage(damage);
                }
            }
        }
        return true;
    }

    /** Sounds are not simulated. */
    @Override
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
    }

    /** Particles are not simulated. */
    @Override
    public void spawnParticle(Particle particle, Location loc, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location loc, int count, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
