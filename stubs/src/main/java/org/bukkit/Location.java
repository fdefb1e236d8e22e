/*
 * A mutable position, changed in place by add and subtract. Some of its world checks are looser
 * than Bukkit's.
 */
package org.bukkit;

// Stand-in for the server API: Location, a mutable position (world, x, y, z, yaw, pitch).

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.util.Vector;

public class Location implements Cloneable, ConfigurationSerializable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setY(double y) {
        this.y = y;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector v) {
        return add(v.getX(), v.getY(), v.getZ());
    }

    public Location subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Location subtract(Vector v) {
        return add(-v.getX(), -v.getY(), -v.getZ());
    }

    /**
     * Unlike Bukkit, which throws for locations in different worlds, this stub subtracts the
     * coordinates whatever the worlds.
     */
    public Location subtract(Location o) {
        return add(-o.x, -o.y, -o.z);
    }

    public double distanceSquared(Location o) {
        // When both worlds are null this returns a distance, where Bukkit throws because the world
        // is null.
        if (o.world != world) {
            throw new IllegalArgumentException("cannot measure distance between different worlds");
        }
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location o) {
        return Math.sqrt(distanceSquared(o));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /** The unit vector the yaw and pitch (degrees) point along. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new Vector(-horizontal * Math.sin(yawRad), -Math.sin(pitchRad), horizontal * Math.cos(yawRad));
    }

    /** Turns yaw and pitch to look along the vector. */
    public Location setDirection(Vector v) {
        double vx = v.getX();
        double vz = v.getZ();
        if (vx == 0 && vz == 0) {
            pitch = v.getY() > 0 ? -90f : 90f;
            return this;
        }
        double angle = Math.toDegrees(Math.atan2(-vx, vz));
        yaw = (float) ((angle + 360) % 360);
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && Double.compare(x, l.x) == 0
                && Double.compare(y, l.y) == 0 && Double.compare(z, l.z) == 0
                && Float.compare(yaw, l.yaw) == 0 && Float.compare(pitch, l.pitch) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ", x=" + x + ", y=" + y + ", z=" + z
                + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (world != null) {
            map.put("world", world.getName());
        }
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        map.put("yaw", yaw);
        map.put("pitch", pitch);
        return map;
    }

    /** Rebuilds a location from serialize()'s map; the world is looked up by name (null if unknown). */
    public static Location deserialize(Map<String, Object> map) {
        // Bukkit throws for an unknown world name, but this stub goes on with a null world.
        World world = map.get("world") == null ? null : Bukkit.getWorld(map.get("world").toString());
        return new Location(world, number(map, "x"), number(map, "y"), number(map, "z"),
                (float) number(map, "yaw"), (float) number(map, "pitch"));
    }

    private static double number(Map<String, Object> map, String key) {
        Object v = map.get(key);
        // Text that is not a number throws here, where Bukkit's conversion gives 0.
        return v instanceof Number n ? n.doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
    }
}
