/*
 * Defines a craftable endermite spawn-egg talisman, tagged in its persistent data, that stores up
 * to three charges and teleports a sneaking, right-clicking player to the farthest safe spot along
 * their line of sight within 16 blocks. The charge count and last recharge time are kept on the
 * item. Each use first restores one charge per full 5 minutes, then searches for a target, and
 * spends a charge only once a target is found. A crafting hook blanks the result for players who
 * are not in the STRANGER faction or lack level 6, and TeleportTalismanRecipe registers the shaped
 * recipe.
 */
package org.example.Items.Usable.Talisman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class WandererTalisman implements Listener {

    private final int MAX_CHARGES = 3;
    /**
     * 5 × 60 × 1000 = 300,000 ms per restored charge.
     */
    private final long CHARGE_COOLDOWN = 5 * 60 * 1000L; // 5 минут
    /**
     * Keys come from the Main plugin instance when the listener is constructed, so that instance
     * must already exist.
     */
    private final NamespacedKey chargeKey = new NamespacedKey(Main.getInstance(), "wanderer_charges");
    private final NamespacedKey chargeTimeKey = new NamespacedKey(Main.getInstance(), "wanderer_last_charge");

    /**
     * The marker key is built inline here and again in isWandererTalisman, so both places must use
     * the same name. The stamped time is replaced on the first spend, because the item starts
     * full.
     */
    public ItemStack createWandererTalisman() {
        ItemStack talisman = new ItemStack(Material.ENDERMITE_SPAWN_EGG);
        ItemMeta meta = talisman.getItemMeta();
        if (meta == null) return talisman;

        meta.setDisplayName(ChatColor.YELLOW + "Талисман Телепортации.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Тянет вас вдаль.",
                ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + MAX_CHARGES + "/" + MAX_CHARGES,
                ChatColor.GOLD + "Талисман."
        ));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "wanderer_talisman"),
                PersistentDataType.BYTE,
                (byte) 1
        );

        meta.getPersistentDataContainer().set(chargeKey, PersistentDataType.INTEGER, MAX_CHARGES);
        meta.getPersistentDataContainer().set(chargeTimeKey, PersistentDataType.LONG, System.currentTimeMillis());

        talisman.setItemMeta(meta);
        return talisman;
    }

    /**
     * Recognises the talisman by its material plus the byte marker; the marker's value is ignored.
     */
    public boolean isWandererTalisman(ItemStack item) {
        if (item == null || item.getType() != Material.ENDERMITE_SPAWN_EGG) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "wanderer_talisman");
        return meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onPlayerUseTalisman(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (!isWandererTalisman(item)) return;

        // Cancels every interaction with the item first, so the egg does not spawn an endermite;
        // only sneaking right-clicks, on air or on a block, go any further.
        event.setCancelled(true);

        if (!event.getAction().toString().contains("RIGHT_CLICK")) return;
        if (!player.isSneaking()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        int charges = data.getOrDefault(chargeKey, PersistentDataType.INTEGER, MAX_CHARGES);
        long lastRecharge = data.getOrDefault(chargeTimeKey, PersistentDataType.LONG, 0L);
        long now = System.currentTimeMillis();

        int restored = (int) ((now - lastRecharge) / CHARGE_COOLDOWN);
        // Example: with 0 charges, the last recharge at T and now at T+12 min, restored = 2,
        // charges = 2 and lastRecharge = T+10 min, which keeps the 2 leftover minutes. A full
        // talisman skips this step and keeps its time.
        if (restored > 0 && charges < MAX_CHARGES) {
            charges = Math.min(MAX_CHARGES, charges + restored);
            lastRecharge += restored * CHARGE_COOLDOWN;
            data.set(chargeKey, PersistentDataType.INTEGER, charges);
            data.set(chargeTimeKey, PersistentDataType.LONG, lastRecharge);
        }

        if (charges <= 0) {
            player.sendMessage("§cУ талисмана закончились заряды.");
            return;
        }

        // Телепорт в самое дальнее безопасное место в пределах 16 блоков по взгляду
        Location start = player.getEyeLocation();
        // Normalized so that step i lands exactly i blocks from the eyes.
        Vector direction = start.getDirection().normalize();

        Location target = null;
        // Every step is tested, and later hits overwrite earlier ones, so the farthest safe point
        // wins even if blocks lie between it and the player. The points keep their fractional
        // coordinates and the eye location's facing.
        for (int i = 1; i <= 16; i++) {
            Location check = start.clone().add(direction.clone().multiply(i));
            if (isSafeLocation(check)) {
                target = check;
            }
        }

        // Returning here spends nothing. The restored count written above is not stored on the
        // item, but the same elapsed time restores it again on the next use.
        if (target == null) {
            player.sendMessage("§cНе удалось найти безопасное место для телепортации.");
            return;
        }

        // Отсчёт восстановления начинается с момента траты заряда из полного запаса
        if (charges >= MAX_CHARGES) {
            lastRecharge = now;
        }

        charges--;
        data.set(chargeKey, PersistentDataType.INTEGER, charges);
        data.set(chargeTimeKey, PersistentDataType.LONG, lastRecharge);

        updateLore(meta, charges);
        item.setItemMeta(meta);

        // Moves the player's feet to the sampled point, which was tested as an air block with air
        // above it and a solid block below.
        player.teleport(target);
        player.getWorld().spawnParticle(Particle.PORTAL, target, 30, 0.5, 0.5, 0.5, 0.0);
        player.playSound(target, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
    }

    /**
     * A point is safe when its block and the one above are air, giving room for a two-block-tall
     * player, and the block below is solid. For example, a point with stone underneath and two air
     * blocks passes, while a point above water or above air fails.
     */
    private boolean isSafeLocation(Location loc) {
        Location floor = loc.clone().subtract(0, 1, 0);
        return loc.getBlock().getType().isAir() &&
                loc.clone().add(0, 1, 0).getBlock().getType().isAir() &&
                floor.getBlock().getType().isSolid();
    }

    /**
     * Rebuilds all three lore lines so the count shown matches the stored charges.
     */
    private void updateLore(ItemMeta meta, int charges) {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Тянет вас вдаль.");
        lore.add(ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + charges + "/" + MAX_CHARGES);
        lore.add(ChatColor.GOLD + "Талисман.");
        meta.setLore(lore);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if (!isWandererTalisman(result)) return;

        Player player = (Player) event.getView().getPlayer();

        if (Levels.getInstance().getFaction(player) != Levels.Faction.STRANGER ||
                !Main.getInstance().hasLevel(player, 6)) {
            event.getInventory().setResult(null);
        }
    }

    /**
     * Builds the result from a throwaway instance at full charge. The exact-choice slots require
     * the glitch soul and the reward item from their factories, with ender pearls in the corners
     * and netherite scrap above and below the center.
     */
    public static ShapedRecipe TeleportTalismanRecipe(JavaPlugin plugin) {
        WandererTalisman wandererTalisman = new WandererTalisman();
        ItemStack result = wandererTalisman.createWandererTalisman();
        NamespacedKey key = new NamespacedKey(plugin, "teleport_talisman");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(
                "ENE",
                "RGR",
                "ENE"
        );

        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('E', Material.ENDER_PEARL);
        recipe.setIngredient('N', Material.NETHERITE_SCRAP);

        // Adds the recipe to the server as well as returning it.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
