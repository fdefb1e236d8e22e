package org.bukkit.entity;

// Stand-in for the server API: Cat, a tameable animal.

public interface Cat extends Tameable {
}
