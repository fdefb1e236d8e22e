package org.bukkit.inventory.meta.components;

// Stand-in for the server API: CustomModelDataComponent, the custom model data strings of an item.

import java.util.List;

public interface CustomModelDataComponent {
    List<String> getStrings();

    void setStrings(List<String> strings);
}
