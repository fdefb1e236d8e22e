package org.bukkit.util;

// Stand-in for the server API: Vector, a mutable 3D vector (every operation changes this one and returns it).

import java.util.Objects;

public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double dot(Vector o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    /** Scales to length 1 (a zero vector gives NaN components, as division by zero does). */
    public Vector normalize() {
        return multiply(1 / length());
    }

    public Vector crossProduct(Vector o) {
        double nx = y * o.z - o.y * z;
        double ny = z * o.x - o.z * x;
        double nz = x * o.y - o.x * y;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        // Compares exactly, with Double.compare; Bukkit's Vector counts components within 0.000001
        // of each other as equal, so nearly equal vectors match there but not here.
        return o instanceof Vector v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
