/*
 * Defines a craftable spawn-egg item, tagged in its persistent data, that holds up to three
 * charges; a sneaking right-click spends one charge to give the player a randomly chosen instant
 * potion effect type, along with a sound, particles and a message. The charge count and the time
 * of the last recharge live on the item itself. onUse reads them, adds back one charge per full 30
 * minutes elapsed, then decrements and writes them back together with rebuilt lore. createArtifact
 * builds the fully charged item, isArtifact recognises it by its tag, and artifactRecipe registers
 * a shaped recipe whose result is that item.
 */
package org.example.Items.Usable.Talisman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.Souls;
import org.example.Main;

public class GlitchingTalisman implements Listener {

    private final int MAX_CHARGES = 3;
    /**
     * In milliseconds, 30 × 60 × 1000 = 1,800,000 is the time a single charge takes to come back.
     */
    private final long CHARGE_COOLDOWN = 30 * 60 * 1000L; // 30 минут

    /**
     * Keys are built from the Main plugin instance when the listener is constructed, so that
     * instance must already exist. The artifact key marks the item, and the other two store the
     * charge count and the last recharge time.
     */
    private final NamespacedKey artifactKey = new NamespacedKey(Main.getInstance(), "glitch_artifact");
    private final NamespacedKey chargeKey = new NamespacedKey(Main.getInstance(), "glitch_charges");
    private final NamespacedKey chargeTimeKey = new NamespacedKey(Main.getInstance(), "glitch_last_charge");

    /**
     * Builds a fresh item at full charge and stamps the current time. Because the count starts
     * full, that stamp is replaced with the current time on the first spend, so it never shortens
     * the first recharge.
     */
    public ItemStack createArtifact() {
        ItemStack item = new ItemStack(Material.ENDERMAN_SPAWN_EGG);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Нестабильный Артефакт");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Артефакт неизвестной природы.",
                ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + MAX_CHARGES + "/" + MAX_CHARGES,
                ChatColor.GOLD + "Талисман."
        ));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(artifactKey, PersistentDataType.BYTE, (byte) 1);
        data.set(chargeKey, PersistentDataType.INTEGER, MAX_CHARGES);
        data.set(chargeTimeKey, PersistentDataType.LONG, System.currentTimeMillis());

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Requires both the spawn-egg material and the byte tag, so an ordinary egg is rejected; the
     * tag's value is not checked.
     */
    public boolean isArtifact(ItemStack item) {
        if (item == null || item.getType() != Material.ENDERMAN_SPAWN_EGG) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(artifactKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (!isArtifact(item)) return;

        // Cancels every interaction with the item before the sneak and right-click checks, so
        // using it does not spawn a mob even when no charge is spent.
        event.setCancelled(true);

        // Matches both right-click actions, on air and on a block.
        if (!event.getAction().toString().contains("RIGHT_CLICK")) return;
        if (!player.isSneaking()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        int charges = data.getOrDefault(chargeKey, PersistentDataType.INTEGER, MAX_CHARGES);
        long lastRecharge = data.getOrDefault(chargeTimeKey, PersistentDataType.LONG, 0L);
        long now = System.currentTimeMillis();

        // Восстановление зарядов
        int restored = (int) ((now - lastRecharge) / CHARGE_COOLDOWN);
        // Worked example: with 1 charge, the last recharge at T and now at T+65 min, restored = 2,
        // charges = min(3, 3) = 3 and lastRecharge = T+60 min, so the leftover 5 minutes count
        // toward the next charge. A full count skips this step and keeps its time.
        if (restored > 0 && charges < MAX_CHARGES) {
            charges = Math.min(MAX_CHARGES, charges + restored);
            lastRecharge += restored * CHARGE_COOLDOWN;
            data.set(chargeKey, PersistentDataType.INTEGER, charges);
            data.set(chargeTimeKey, PersistentDataType.LONG, lastRecharge);
        }

        // After the recharge step, a zero count means less than one cooldown has passed since the
        // last recharge.
        if (charges <= 0) {
            player.sendMessage("§cАртефакт разряжен.");
            return;
        }

        // Отсчёт восстановления начинается с момента траты заряда из полного запаса
        if (charges >= MAX_CHARGES) {
            lastRecharge = now;
        }

        charges--;
        data.set(chargeKey, PersistentDataType.INTEGER, charges);
        data.set(chargeTimeKey, PersistentDataType.LONG, lastRecharge);

        // getItemMeta hands out a copy, so the new count, time and lore reach the item only
        // through setItemMeta.
        updateLore(meta, charges);
        item.setItemMeta(meta);

        applyRandomEffect(player);
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1f, 1.5f);
        player.spawnParticle(Particle.WITCH, player.getLocation(), 40, 0.5, 1.0, 0.5, 0.05);
        player.sendMessage("§dАртефакт активирован...");
    }

    /**
     * Picks uniformly among the instant effect types and applies it at amplifier 0 for 20 × 300 =
     * 6000 ticks; if there are no such types, the player gets nothing.
     */
    private void applyRandomEffect(Player player) {
        List<PotionEffectType> effects = Arrays.stream(PotionEffectType.values())
                .filter(Objects::nonNull)
                .filter(PotionEffectType::isInstant)
                .toList();

        if (effects.isEmpty()) return;

        PotionEffectType random = effects.get(new Random().nextInt(effects.size()));
        player.addPotionEffect(new PotionEffect(random, 20 * 300, 0)); // 5 минут
    }

    private void updateLore(ItemMeta meta, int charges) {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Артефакт неизвестной природы.");
        lore.add(ChatColor.GRAY + "Заряды: " + ChatColor.GOLD + charges + "/" + MAX_CHARGES);
        lore.add(ChatColor.GOLD + "Талисман.");
        meta.setLore(lore);
    }

    /**
     * Builds its result from a throwaway instance, so this also needs the Main plugin instance.
     * The exact-choice slots only accept items matching the glitch soul, diamond amulet and
     * glitching shards from their factories, with a plain brewing stand at the bottom.
     */
    public static ShapedRecipe artifactRecipe(JavaPlugin plugin) {
        GlitchingTalisman artefactInstance = new GlitchingTalisman();
        ItemStack result = artefactInstance.createArtifact();

        NamespacedKey key = new NamespacedKey(plugin, "glitch_artifact");
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        recipe.shape(
                " A ",
                "BGB",
                " Z "
        );

        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(EmptyAmulets.createDiamondAmulet()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('Z', Material.BREWING_STAND);

        // Adds the recipe to the server as well as returning it.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
