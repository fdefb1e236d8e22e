package org.bukkit.inventory;

// Stand-in for the server API: MerchantRecipe, a villager trade (ingredients for a result).

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    /** The uses, use limit and experience reward are not kept: nothing reads them. */
    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this.result = result.clone();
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
