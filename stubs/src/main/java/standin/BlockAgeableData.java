package standin;

// Stand-in for the server API: the block data of a crop, with its age (0 up to the maximum age).

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;

public class BlockAgeableData extends BlockDataImpl implements Ageable {
    private final int maximumAge;
    private int age;

    BlockAgeableData(Material material, int maximumAge) {
        super(material);
        this.maximumAge = maximumAge;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        if (age < 0 || age > maximumAge) {
            throw new IllegalArgumentException("age " + age + " is outside 0.." + maximumAge);
        }
        this.age = age;
    }

    @Override
    public int getMaximumAge() {
        return maximumAge;
    }

    @Override
    public String toString() {
        return super.toString() + "[age=" + age + "]";
    }
}
