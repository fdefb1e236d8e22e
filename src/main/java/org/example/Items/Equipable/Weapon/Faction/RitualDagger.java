/*
 * Provides a death-faction dagger, an iron sword recognised by its exact display name.
 * Sneak-interacting with it in the main hand costs the holder health through instant damage and
 * grants strength, with both stronger at levels 5 and 8. A non-death player who selects it has the
 * switch cancelled and the item removed after a timed series of messages, and crafting it requires
 * the death faction and level 3. The static plugin field used by the scheduler and craft check is
 * set by the constructor, so an instance must be built before those handlers run.
 */
package org.example.Items.Equipable.Weapon.Faction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.Blood;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

public class RitualDagger implements Listener {

    private final Map<UUID, Double> originalHealth = new HashMap<>();
    /**
     * The colour prefix is part of the name, and isRitualDagger compares against this exact
     * string, so changing it means daggers made with the old name are no longer recognised.
     */
    private final static String DAGGER_NAME = ChatColor.DARK_RED + "Ритуальный кинжал";
    /**
     * It is static and assigned by each constructor call, so the most recently built instance
     * decides which plugin it holds.
     */
    private static Main plugin;
    private int i = 0;

    public RitualDagger(Main plugin){
        RitualDagger.plugin = plugin;
    }

    public static ItemStack createRitualDagger() {
        ItemStack dagger = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = dagger.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(DAGGER_NAME);
            meta.setLore(List.of(
                    ChatColor.GRAY + "Ритуальный кинжал — оружие Альянса.",
                    ChatColor.DARK_RED + "Мы должны платить, чтобы выжить."
            ));


            PersistentDataContainer container = meta.getPersistentDataContainer();
            // isRitualDagger matches on the display name, not on this tag.
            NamespacedKey key = new NamespacedKey(Main.getInstance(), "ritual_dagger");
            container.set(key, PersistentDataType.BYTE, (byte) 1);
            dagger.setItemMeta(meta);



            dagger.setItemMeta(meta);
        }

        return dagger;
    }

    private boolean isRitualDagger(ItemStack item) {
        if (item == null || item.getType() != Material.IRON_SWORD) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        // Any iron sword whose display name exactly equals DAGGER_NAME, colour code included,
        // passes this check.
        return meta != null && meta.hasDisplayName() && meta.getDisplayName().equals(DAGGER_NAME);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack itemInHand = player.getItemInHand();

        // Because the off-hand event returns here, each click acts once, and every action type
        // (left or right click, air or block) passes, since only the hand and sneaking are
        // checked.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        if (!isRitualDagger(itemInHand)) return;
        if (!player.isSneaking()) return;

        if (Main.getInstance().hasLevel(player, 8)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 1, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40 * 20, 1, true, false));
        } else if (Main.getInstance().hasLevel(player, 5)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 1, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 30 * 20, 1, true, false));
        } else {
            player.addPotionEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 0, true, false));
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 20, 0, true, false));
        }
    }


    @EventHandler
    public void onSlotSwitch(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        player.getInventory().getItem(event.getPreviousSlot());

        if (isRitualDagger(newItem)) {
            // Any faction other than death triggers the curse and cancels the switch.
            if (Levels.getInstance().getFaction(player) != Levels.Faction.DEATH) {
                curseAndDestroy(player, event.getNewSlot());
                event.setCancelled(true);
            }
        }
    }

    private void curseAndDestroy(Player player, int slot) {
        // Messages come at 20, 40 and 60 ticks (1, 2 and 3 s), and the removal happens on the last
        // one.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Вы чувствуете, как кинжал отторгает вас...");
        }, 20L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Он обжигает вас!");
        }, 40L);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(ChatColor.DARK_RED + "Кинжал расплавляется у вас в руках!");
            // The slot is checked again at removal time so that an item now in that slot that is
            // not the dagger stays.
            if (isRitualDagger(player.getInventory().getItem(slot))) {
                player.getInventory().setItem(slot, null);
            }
            player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1, 0.8f);
        }, 60L);
    }

    @EventHandler
    public void onCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if(!isRitualDagger(result)) return;
        Player player = (Player) event.getView().getPlayer();

        // The death faction and level 3 are both required; otherwise the result slot is cleared
        // and the ingredients stay in the grid.
        if(Levels.getInstance().getFaction(player) != Levels.Faction.DEATH || !plugin.hasLevel(player, 3)) {
            event.getInventory().setResult(null);
        }
    }

    public static ShapedRecipe Dagger(JavaPlugin plugin) {
        ItemStack dagger = createRitualDagger();
        NamespacedKey key = new NamespacedKey(plugin, "ritual_dagger");
        ShapedRecipe recipe = new ShapedRecipe(key, dagger);
        // Iron ingots fill the middle of the top two rows, and the bottom row holds the reward
        // item, a stick and hot blood; the custom pieces must match exactly through ExactChoice.
        recipe.shape(" I ", " I ", "RSB");
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));

        recipe.setIngredient('I', Material.IRON_INGOT);
        recipe.setIngredient('S', Material.STICK);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
