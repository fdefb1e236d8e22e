/*
 * Holds nutrition, saturation and the always-edible flag as a plain value. serialize widens
 * saturation to double, and deserialize reads any Number back, with an absent can-always-eat entry
 * read as false.
 */
package standin;

// Stand-in for the server API: the FoodComponent value an item meta hands out (a copy).

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.inventory.meta.components.FoodComponent;

public class MetaFood implements FoodComponent {
    private int nutrition;
    private float saturation;
    private boolean canAlwaysEat;

    public MetaFood() {
    }

    public MetaFood(FoodComponent other) {
        nutrition = other.getNutrition();
        saturation = other.getSaturation();
        canAlwaysEat = other.canAlwaysEat();
    }

    @Override
    public int getNutrition() {
        return nutrition;
    }

    @Override
    public void setNutrition(int nutrition) {
        if (nutrition < 0) {
            throw new IllegalArgumentException("Nutrition must be at least 0: " + nutrition);
        }
        this.nutrition = nutrition;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public boolean canAlwaysEat() {
        return canAlwaysEat;
    }

    @Override
    public void setCanAlwaysEat(boolean canAlwaysEat) {
        this.canAlwaysEat = canAlwaysEat;
    }

    Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("nutrition", nutrition);
        map.put("saturation", (double) saturation);
        map.put("can-always-eat", canAlwaysEat);
        return map;
    }

    static MetaFood deserialize(Map<?, ?> map) {
        MetaFood food = new MetaFood();
        food.nutrition = ((Number) map.get("nutrition")).intValue();
        food.saturation = ((Number) map.get("saturation")).floatValue();
        food.canAlwaysEat = Boolean.TRUE.equals(map.get("can-always-eat"));
        return food;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaFood other && nutrition == other.nutrition && saturation == other.saturation
                && canAlwaysEat == other.canAlwaysEat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nutrition, saturation, canAlwaysEat);
    }

    @Override
    public String toString() {
        return "Food[nutrition=" + nutrition + ", saturation=" + saturation + ", canAlwaysEat=" + canAlwaysEat + "]";
    }
}
