package org.bukkit.inventory;

// Stand-in for the server API: MerchantRecipe, a villager trade (ingredients for a result).

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private final int maxUses;

    /** The experience reward is not kept: nothing reads it. */
    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this.result = result.clone();
        this.uses = uses;
        this.maxUses = maxUses;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    /** At most two ingredients. */
    public void addIngredient(ItemStack item) {
        if (ingredients.size() == 2) {
            throw new IllegalArgumentException("A trade takes at most two ingredients");
        }
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack i : ingredients) {
            out.add(i.clone());
        }
        return out;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
