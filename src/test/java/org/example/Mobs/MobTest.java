package org.example.Mobs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;

/** Finding mobs by name, killing them as a player and picking up what they dropped. */
public abstract class MobTest extends PluginTest {

    protected World world() {
        return Bukkit.getWorld("world");
    }

    /** An op with an empty inventory, so drops and coins are easy to count, in a calm world. */
    protected Player op(String name) {
        Player p = join(name);
        p.setOp(true);
        p.getInventory().clear();
        calm();
        return p;
    }

    /** The living mobs (players aside) whose name contains the text. */
    protected List<LivingEntity> mobs(String name) {
        List<LivingEntity> found = new ArrayList<>();
        for (Entity e : world().getEntities()) {
            if (e instanceof LivingEntity le && !(e instanceof Player) && !e.isDead() && e.getName().contains(name)) found.add(le);
        }
        return found;
    }

    protected LivingEntity mob(String name) {
        List<LivingEntity> found = mobs(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Puts a mob summoned on the player's very spot a block beside him: aimed from there at the player, a push has no
     * direction, and the server refuses the non-finite velocity it normalises to.
     */
    protected void aside(Player player, LivingEntity mob) {
        mob.teleport(player.getLocation().add(1, 0, 0));
    }

    /** Brings the mob to its last point of health and lets the player strike the final blow. */
    protected void killBy(Player player, LivingEntity mob) {
        mob.setHealth(1);
        run(player.getName() + " attack " + mob.getEntityId());
    }

    /** Takes every stack lying on the ground, so the next look sees only new drops. */
    protected List<ItemStack> drops() {
        List<ItemStack> found = new ArrayList<>();
        for (Entity e : world().getEntities()) {
            if (e instanceof Item item) {
                found.add(item.getItemStack());
                item.remove();
            }
        }
        return found;
    }

    /** The amount among the stacks whose display name (or, unnamed, material) contains the text. */
    protected static int count(List<ItemStack> stacks, String name) {
        int n = 0;
        for (ItemStack s : stacks) {
            String shown = s.hasItemMeta() && s.getItemMeta().hasDisplayName() ? s.getItemMeta().getDisplayName() : s.getType().name();
            if (shown.contains(name)) n += s.getAmount();
        }
        return n;
    }
}
