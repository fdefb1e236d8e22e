package org.bukkit.inventory.meta.components;

// Stand-in for the server API: FoodComponent, what eating an item gives.

public interface FoodComponent {
    int getNutrition();

    void setNutrition(int nutrition);

    float getSaturation();

    void setSaturation(float saturation);

    boolean canAlwaysEat();

    void setCanAlwaysEat(boolean canAlwaysEat);
}
