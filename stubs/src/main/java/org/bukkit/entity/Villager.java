package org.bukkit.entity;

// Stand-in for the server API: Villager, a trading creature with profession, type, level and trades.

import org.bukkit.inventory.MerchantRecipe;

import java.util.List;

public interface Villager extends Ageable {
    enum Profession {
        TOOLSMITH
    }

    enum Type {
        SWAMP
    }

    void setProfession(Profession profession);

    void setVillagerType(Type type);

    void setVillagerLevel(int level);

    void setVillagerExperience(int experience);

    void setRecipes(List<MerchantRecipe> recipes);

    List<MerchantRecipe> getRecipes();
}
