package standin;

// Stand-in for the server API: the server's ItemFactory.

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactoryImpl implements ItemFactory {
    @Override
    public ItemMeta getItemMeta(Material material) {
        return MetaImpl.forType(material);
    }
}
