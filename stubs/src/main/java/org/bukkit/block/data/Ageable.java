package org.bukkit.block.data;

// Stand-in for the server API: Ageable, block data with a growth age (crops).

public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
