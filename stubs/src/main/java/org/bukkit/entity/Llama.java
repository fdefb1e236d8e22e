package org.bukkit.entity;

// Stand-in for the server API: Llama, a horse-like animal.

public interface Llama extends AbstractHorse {
}
