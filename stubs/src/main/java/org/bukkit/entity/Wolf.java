package org.bukkit.entity;

// Stand-in for the server API: Wolf, a tameable animal that can be angry.

public interface Wolf extends Tameable {
    void setAngry(boolean angry);

    boolean isAngry();
}
