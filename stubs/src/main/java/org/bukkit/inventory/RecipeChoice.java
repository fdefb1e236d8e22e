package org.bukkit.inventory;

// Stand-in for the server API: RecipeChoice, what a recipe slot accepts.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {
    /** An item that this choice accepts (for showing). */
    ItemStack getItemStack();

    /** Whether the item fits this slot. */
    @Override
    boolean test(ItemStack item);

    /** Accepts any item of one of the materials. */
    class MaterialChoice implements RecipeChoice {
        /**
         * No equals or hashCode is defined, so choices over the same materials compare unequal,
         * unlike Bukkit's.
         */
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this(Arrays.asList(choices));
        }

        public MaterialChoice(List<Material> choices) {
            if (choices.isEmpty()) {
                throw new IllegalArgumentException("Must have at least one choice");
            }
            // AIR is accepted here, unlike Bukkit, which refuses an air choice.
            this.choices = List.copyOf(choices);
        }

        public List<Material> getChoices() {
            return choices;
        }

        @Override
        public ItemStack getItemStack() {
            return new ItemStack(choices.get(0));
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.contains(item.getType());
        }

        @Override
        public String toString() {
            return "MaterialChoice" + choices;
        }
    }

    /** Accepts items similar to one of the given stacks (material and meta equal, amount aside). */
    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) {
            this(Arrays.asList(choices));
        }

        public ExactChoice(List<ItemStack> choices) {
            if (choices.isEmpty()) {
                throw new IllegalArgumentException("Must have at least one choice");
            }
            // An AIR stack is kept here, unlike Bukkit, which refuses air choices.
            this.choices = new ArrayList<>();
            for (ItemStack c : choices) {
                this.choices.add(c.clone());
            }
        }

        public List<ItemStack> getChoices() {
            List<ItemStack> out = new ArrayList<>();
            for (ItemStack c : choices) {
                out.add(c.clone());
            }
            return out;
        }

        @Override
        public ItemStack getItemStack() {
            return choices.get(0).clone();
        }

        @Override
        public boolean test(ItemStack item) {
            for (ItemStack c : choices) {
                if (c.isSimilar(item)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "ExactChoice" + choices;
        }
    }
}
