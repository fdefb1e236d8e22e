package standin;

// Stand-in for the server API: the CustomModelDataComponent value an item meta hands out (a copy).

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Holds only the strings list; the floats, flags and colours of the server's component are absent.
 */
public class MetaCustomModelData implements CustomModelDataComponent {
    private List<String> strings = new ArrayList<>();

    public MetaCustomModelData() {
    }

    public MetaCustomModelData(List<String> strings) {
        setStrings(strings);
    }

    @Override
    public List<String> getStrings() {
        return new ArrayList<>(strings);
    }

    @Override
    public void setStrings(List<String> strings) {
        this.strings = new ArrayList<>(strings);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaCustomModelData other && strings.equals(other.strings);
    }

    @Override
    public int hashCode() {
        return strings.hashCode();
    }

    @Override
    public String toString() {
        return "CustomModelData" + strings;
    }
}
