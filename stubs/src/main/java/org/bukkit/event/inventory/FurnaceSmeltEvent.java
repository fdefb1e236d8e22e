package org.bukkit.event.inventory;

// Stand-in for the server API: a furnace smelts its source item; listeners may change the result.
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends BlockEvent {
    private final ItemStack source;
    private ItemStack result;

    public FurnaceSmeltEvent(Block furnace, ItemStack source, ItemStack result) {
        super(furnace);
        this.source = source;
        this.result = result;
    }

    public ItemStack getSource() {
        return source;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
