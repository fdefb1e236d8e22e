/*
 * Adds custom raw and cooked meats that players get by killing certain mobs, cook in furnaces and
 * eat for special effects. The constructor builds one raw and one cooked template per meat id and
 * stores them in two maps keyed by that id. Each template carries a string tag under one shared
 * key, such as "wolf_raw" or "wolf_cooked", and all three event handlers work from that tag. A
 * death handler clones raw templates into the drops, a smelt handler swaps the furnace result for
 * the matching cooked template, and a consume handler applies effects chosen by the tag.
 */
package org.example.Global.GameChanges.FoodChanges;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Goat;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Husk;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Ocelot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Factions.Player.Levels;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;

public class MeatSystem implements Listener {

    /**
     * Key under which every custom meat stores its tag string, in the form "<id>_raw" or
     * "<id>_cooked".
     */
    private final NamespacedKey meatKey;
    /**
     * Templates keyed by the bare id ("mount", "wolf", "cat", "human"). Handlers clone them before
     * handing them out, so the stored stacks keep their amount and meta.
     */
    private final Map<String, ItemStack> rawMeat = new HashMap<>();
    private final Map<String, ItemStack> cookedMeat = new HashMap<>();
    /**
     * Used only when a DEATH-faction player eats human meat, to add level experience.
     */
    private PlayerLevelManager playerLevelManager;

    public MeatSystem(Main plugin) {
        this.meatKey = new NamespacedKey(plugin, "custom_meat");
        this.playerLevelManager = plugin.getLevelManager();
        // The maps must be filled here, because onEntityDeath calls clone() on map lookups without
        // a null check and would throw for any id that is missing.
        registerMeats();
    }

    private void registerMeats() {
        // --- Сырое и жареное мясо ---
        createMeat("mount", "Сырая конина", "Жареная конина", Material.BEEF);
        createMeat("wolf", "Сырая волчатина", "Жареная волчатина", Material.MUTTON);
        createMeat("cat", "Сырая кошатина", "Жареная кошатина", Material.RABBIT);
        createMeat("human", "Сырая человечина", "Жареная человечина", Material.PORKCHOP);
    }

    /**
     * Builds the raw template with a gray name and the cooked template with a gold name. BEEF maps
     * to COOKED_BEEF, MUTTON to COOKED_MUTTON and RABBIT to COOKED_RABBIT. Any other material
     * falls through to COOKED_PORKCHOP.
     */
    private void createMeat(String id, String rawName, String cookedName, Material baseMaterial) {
        // --- Raw ---
        ItemStack raw = new ItemStack(baseMaterial);
        ItemMeta rawMeta = raw.getItemMeta();
        rawMeta.setDisplayName(ChatColor.GRAY + rawName);
        // For id "wolf" this stores "wolf_raw", the tag that the smelt and consume handlers match
        // on.
        rawMeta.getPersistentDataContainer().set(meatKey, PersistentDataType.STRING, id + "_raw");
        raw.setItemMeta(rawMeta);
        rawMeat.put(id, raw);

        // --- Cooked ---
        ItemStack cooked = new ItemStack(baseMaterial == Material.BEEF ? Material.COOKED_BEEF :
                baseMaterial == Material.MUTTON ? Material.COOKED_MUTTON :
                        baseMaterial == Material.RABBIT ? Material.COOKED_RABBIT : Material.COOKED_PORKCHOP);
        ItemMeta cookedMeta = cooked.getItemMeta();
        cookedMeta.setDisplayName(ChatColor.GOLD + cookedName);
        cookedMeta.getPersistentDataContainer().set(meatKey, PersistentDataType.STRING, id + "_cooked");
        cooked.setItemMeta(cookedMeta);
        cookedMeat.put(id, cooked);
    }

    /**
     * Stacks without the tag, such as vanilla meat, return early and keep their normal furnace
     * result.
     */
    @EventHandler
    public void onFurnaceSmelt(FurnaceSmeltEvent event) {
        ItemStack source = event.getSource();
        if (source == null || !source.hasItemMeta()) return;
        ItemMeta meta = source.getItemMeta();
        if (!meta.getPersistentDataContainer().has(meatKey, PersistentDataType.STRING)) return;

        String id = meta.getPersistentDataContainer().get(meatKey, PersistentDataType.STRING);
        if (id == null || !id.endsWith("_raw")) return;

        // For example, "cat_raw" becomes "cat", which finds the cooked cat template. Cooked tags
        // never reach this point because of the suffix check above.
        String cookedId = id.replace("_raw", "");
        ItemStack cooked = cookedMeat.get(cookedId);
        // The clone keeps the furnace output from sharing the stack stored in the map.
        if (cooked != null) event.setResult(cooked.clone());
    }

    /**
     * Only kills by a player add meat, and the meat is added alongside the mob's normal drops.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player killer = entity.getKiller();
        if (killer == null) return;

        ItemStack drop = null;
        // Llamas and goats count as "mount" meat as well.
        if (entity instanceof Horse || entity instanceof Mule || entity instanceof Donkey || entity instanceof Llama || entity instanceof Goat) {
            drop = rawMeat.get("mount").clone();
        } else if (entity instanceof Wolf) {
            drop = rawMeat.get("wolf").clone();
        } else if (entity instanceof Ocelot || entity instanceof Cat) {
            drop = rawMeat.get("cat").clone();
        } else if (entity instanceof Villager || entity instanceof Player) {
            drop = rawMeat.get("human").clone();
        } else if (entity instanceof Husk) {
            Husk husk = (Husk) entity;
            // Only a husk whose name is exactly the red-coloured string drops wolf meat. Any other
            // husk drops nothing extra.
            if (husk.getName().equals(ChatColor.RED + "Оборотень")) {
                drop = rawMeat.get("wolf").clone(); // сырое мясо
            }
        }

        if (drop != null) {
            // The upper bound is exclusive, so each kill drops 1 to 4 pieces.
            int amount = ThreadLocalRandom.current().nextInt(1, 5);
            drop.setAmount(amount);
            event.getDrops().add(drop);
        }
    }

    /**
     * The event is not cancelled, so the food and effects below come on top of the item's normal
     * eating. An unknown tag matches no case and changes nothing.
     */
    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;
        String meatId = item.getItemMeta().getPersistentDataContainer().get(meatKey, PersistentDataType.STRING);
        if (meatId == null) return;

        Player player = event.getPlayer();

        switch (meatId) {
            // --- Сырое мясо ---
            case "mount_raw": // конина
                // Durations are in ticks, so 100 is 5 seconds at 20 ticks per second. Amplifier 0
                // means level I.
                player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 160, 0));
                // Добавляем +2 сытости и +0.5 насыщения, но ограничиваем максимум
                player.setFoodLevel(Math.min(player.getFoodLevel() + 2, 20));
                // Saturation is capped at 20 like food level: for example, 19.8 + 0.5 becomes 20.
                player.setSaturation(Math.min(player.getSaturation() + 0.5f, 20));
                break;

            case "wolf_raw": // волчатина
                player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 160, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 160, 0));
                player.setFoodLevel(Math.min(player.getFoodLevel() + 1, 20));
                break;

            case "cat_raw": // кошатина
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 160, 0));
                player.setFoodLevel(Math.min(player.getFoodLevel() + 2, 20));
                break;

            case "human_raw": // человечина
                // Faction decides the outcome. Players outside DEATH get Wither at amplifier 1
                // (level II) plus Hunger and Nausea. DEATH players get food and 10 experience
                // instead. Both branches grant the same advancement.
                if (Levels.getInstance().getFaction(player) != Levels.Faction.DEATH) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 160, 0));
                    player.sendMessage(ChatColor.DARK_RED + "Отвратительно!");
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "human_meat_consume");
                } else {
                    player.sendMessage(ChatColor.RED + "Вас приятно покалывает.");
                    player.setFoodLevel(Math.min(player.getFoodLevel() + 2, 20));
                    player.setSaturation(Math.min(player.getSaturation() + 0.5f, 20));
                    playerLevelManager.addExperience(player.getUniqueId(), 10);
                    // A new LevelUp is built on each meal only to show the experience bar for the
                    // 10 points just added.
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "human_meat_consume");
                }
                break;

            // --- Жареное мясо ---
            case "mount_cooked": // конина
                // Cooked horse meat has no side effects: +4 food and +1.5 saturation, each capped
                // at 20.
                player.setFoodLevel(Math.min(player.getFoodLevel() + 4, 20));
                player.setSaturation(Math.min(player.getSaturation() + 1.5f, 20));
                break;

            case "wolf_cooked": // волчатина
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0));
                player.setFoodLevel(Math.min(player.getFoodLevel() + 3, 20));
                break;

            case "cat_cooked": // кошатина
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
                player.setFoodLevel(Math.min(player.getFoodLevel() + 3, 20));
                break;

            case "human_cooked": // человечина
                if (Levels.getInstance().getFaction(player) != Levels.Faction.DEATH) {
                    // Cooked human meat gives Wither at amplifier 0, one level weaker than raw,
                    // and neither branch grants the advancement.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 160, 0));
                    player.sendMessage(ChatColor.DARK_RED + "Отвратительно!");
                } else {
                    player.sendMessage(ChatColor.RED + "Вас приятно покалывает.");
                    player.setFoodLevel(Math.min(player.getFoodLevel() + 4, 20));
                    player.setSaturation(Math.min(player.getSaturation() + 1.5f, 20));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
                    playerLevelManager.addExperience(player.getUniqueId(), 10);
                    LevelUp levelUp = new LevelUp(Main.getInstance());
                    levelUp.showXpGainBar(player, 10);

                }
                break;
        }
    }
}
