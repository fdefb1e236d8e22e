/*
 * Declares only the world methods the plug-in calls, far fewer than Bukkit's World interface.
 */
package org.bukkit;

// Stand-in for the server API: World, written from the plug-in's callers.

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Environment getEnvironment();

    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean storm);

    boolean isThundering();

    void setThundering(boolean thundering);

    void setClearWeatherDuration(int ticks);

    int getMaxHeight();

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    Block getHighestBlockAt(Location loc);

    Biome getBiome(int x, int y, int z);

    void setBiome(int x, int y, int z, Biome biome);

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    List<Player> getPlayers();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);

    Collection<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz);

    Collection<Player> getNearbyPlayers(Location loc, double radius);

    Collection<LivingEntity> getNearbyLivingEntities(Location loc, double radius);

    Entity spawnEntity(Location loc, EntityType type);

    <T extends Entity> T spawn(Location loc, Class<T> type);

    <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> setup);

    FallingBlock spawnFallingBlock(Location loc, BlockData data);

    Item dropItem(Location loc, ItemStack item);

    Item dropItemNaturally(Location loc, ItemStack item);

    boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks);

    boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source);

    void playSound(Location loc, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location loc, int count);

    void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location loc, int count, T data);

    <T> void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, T data);

    <T> void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    /**
     * Lacks Bukkit's CUSTOM environment, so code here cannot name worlds of that kind.
     */
    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
