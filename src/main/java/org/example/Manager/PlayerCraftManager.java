/*
 * Unlocks custom crafting recipes when players pick up certain items, meet certain conditions
 * while moving, break diamond ore or craft certain results, and grants advancements for some
 * crafts. Each of the four event handlers tests its own conditions. Most unlocks go through
 * CustomDiscoverRecipe, which acts only on the first discovery of a key and, for STRANGER-faction
 * players, adds plugin experience and shows the gain bar. The other unlocks call discoverRecipe
 * directly and pay nothing. Every key is namespaced to the plugin instance from Main, so it has to
 * match the key the recipe was registered under.
 */
package org.example.Manager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

/**
 * Holds no state of its own; each check reads the player, world, item or the plugin's managers at
 * the moment of the event.
 */
public class PlayerCraftManager implements Listener {

    /**
     * Fires for any entity that picks up an item, and non-players are ignored. The blocks below
     * test the stack independently, so one pickup can unlock several groups.
     */
    @EventHandler
    private void onPlayerPickUp_pdc(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            ItemStack item = event.getItem().getItemStack();

            // Доскональная проверка на кастомные рецепты
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "blood_bottle"), PersistentDataType.BYTE)) {

                // A blood bottle is recognised by a BYTE entry under the blood_bottle key. Each of
                // these two calls pays 5 the first time, so a STRANGER's first bottle is worth up
                // to 10 experience.
                NamespacedKey hotBloodKey = new NamespacedKey(Main.getInstance(), "hot_blood_recipe");
                CustomDiscoverRecipe(player, 5, hotBloodKey);

                NamespacedKey bloodFlaskKey = new NamespacedKey(Main.getInstance(), "blood_flask_recipe");
                CustomDiscoverRecipe(player, 5, bloodFlaskKey);

                // These heart and mount recipes are unlocked without experience, and the call
                // repeats on every matching pickup.
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "ent_heart"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "phantom_heart"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "nekromant_heart"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "skeleton_horse_mount"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "zombie_horse_mount"));

                // Only LIGHT-faction players get holy_blood_recipe, and it pays no experience.
                if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "holy_blood_recipe"));
                }
            }
            // The sacrifice_reward, fever, ash and vampire markers are tested the same way, with
            // PersistentDataType.BYTE. A value stored under the same key with another type does
            // not match.
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "sacrifice_reward"), PersistentDataType.BYTE)) {
                NamespacedKey flask_key = new NamespacedKey(Main.getInstance(), "flask_recipe");
                CustomDiscoverRecipe(player, 5, flask_key);
            }
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "fever"), PersistentDataType.BYTE)) {
                NamespacedKey feverBookKey = new NamespacedKey(Main.getInstance(), "eclipse_fever_book");
                CustomDiscoverRecipe(player, 5, feverBookKey);
            }
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "ash"), PersistentDataType.BYTE)) {
                NamespacedKey ashBoundSoulKey = new NamespacedKey(Main.getInstance(), "ash_bound_soul_recipe");
                CustomDiscoverRecipe(player, 5, ashBoundSoulKey);

                // The possessed heart variants unlock alongside ash_bound_soul_recipe, again
                // without experience.
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "poss_ent_heart"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "poss_phantom_heart"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "poss_nekromant_heart"));
            }
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "vampire"), PersistentDataType.BYTE)) {
                NamespacedKey vampireBookKey = new NamespacedKey(Main.getInstance(), "vampire_book");
                CustomDiscoverRecipe(player, 5, vampireBookKey);
            }
            // diamond_dust is checked as an INTEGER entry, unlike the BYTE markers above. One such
            // stack can pay up to 20 experience for four recipes. diamond_crafting also unlocks
            // from breaking diamond ore, and only the first of the two pays its 5.
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), "diamond_dust"), PersistentDataType.INTEGER)) {
                NamespacedKey diamondCraftingKey = new NamespacedKey(Main.getInstance(), "diamond_crafting");
                CustomDiscoverRecipe(player, 5, diamondCraftingKey);
                NamespacedKey aim = new NamespacedKey(Main.getInstance(), "dia_aim");
                CustomDiscoverRecipe(player, 5, aim);
                NamespacedKey amulet = new NamespacedKey(Main.getInstance(), "diamond_amulet_recipe");
                CustomDiscoverRecipe(player, 5, amulet);
                NamespacedKey ring = new NamespacedKey(Main.getInstance(), "diamond_ring_recipe");
                CustomDiscoverRecipe(player, 5, ring);
            }

            // Доскональная проверка на ванильные рецепты
            if (item.getType() == Material.LAVA_BUCKET) {
                // Plain Material checks ignore item meta, so any lava bucket counts, renamed or
                // not.
                NamespacedKey fireResKey = new NamespacedKey(Main.getInstance(), "fire_res");
                CustomDiscoverRecipe(player, 5, fireResKey);
            }
            if (item.getType() == Material.ANCIENT_DEBRIS) {
                NamespacedKey netheriteKey = new NamespacedKey(Main.getInstance(), "new_netherite_recipe");
                CustomDiscoverRecipe(player, 5, netheriteKey);
            }
            // Iron and gold ingots each unlock a ring and an amulet, so each metal is worth up to
            // 10 experience on first pickup.
            if (item.getType() == Material.IRON_INGOT) {
                NamespacedKey ironRingKey = new NamespacedKey(Main.getInstance(), "iron_ring_recipe");
                CustomDiscoverRecipe(player, 5, ironRingKey);
                NamespacedKey ironAmuletKey = new NamespacedKey(Main.getInstance(), "iron_amulet_recipe");
                CustomDiscoverRecipe(player, 5, ironAmuletKey);
            }
            if (item.getType() == Material.GOLD_INGOT) {
                NamespacedKey goldRingKey = new NamespacedKey(Main.getInstance(), "gold_ring_recipe");
                CustomDiscoverRecipe(player, 5, goldRingKey);
                NamespacedKey goldAmuletKey = new NamespacedKey(Main.getInstance(), "gold_amulet_recipe");
                CustomDiscoverRecipe(player, 5, goldAmuletKey);
            }
            if (item.getType() == Material.WHEAT) {
                NamespacedKey doughKey = new NamespacedKey(Main.getInstance(), "dough");
                CustomDiscoverRecipe(player, 5, doughKey);
            }
            if (item.getType() == Material.STONE) {
                NamespacedKey stoneAmuletKey = new NamespacedKey(Main.getInstance(), "stone_amulet_recipe");
                CustomDiscoverRecipe(player, 5, stoneAmuletKey);
            }
            // The food recipes from honey, milk and melon are unlocked directly and pay no
            // experience.
            if (item.getType() == Material.HONEY_BOTTLE) {
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "honey_pie"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "honey_waffles"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "honey_chips"));
            }
            if (item.getType() == Material.MILK_BUCKET) {
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "berry_milkshake"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "apple_milkshake"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "gapple_milkshake"));
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "milk_air_bun"));
            }
            if (item.getType() == Material.MELON_SLICE) {
                player.discoverRecipe(new NamespacedKey(Main.getInstance(), "iced_watermelon"));
            }
            // daytime_sphere also unlocks when a clock is crafted in onCraft, and whichever
            // happens first pays the 5.
            if (item.getType() == Material.CLOCK) {
                NamespacedKey daytimeSphereKey = new NamespacedKey(Main.getInstance(), "daytime_sphere");
                CustomDiscoverRecipe(player, 5, daytimeSphereKey);
            }
            if (item.getType() == Material.NETHER_WART) {
                NamespacedKey sugarNetherWartKey = new NamespacedKey(Main.getInstance(), "sugar_nether_wart_recipe");
                CustomDiscoverRecipe(player, 5, sugarNetherWartKey);
            }
            // Picking up any of these ten plank types unlocks the whistle, worth 5, plus the
            // two-handed weapon and knife recipes without experience.
            Material[] planks = {
                    Material.OAK_PLANKS, Material.SPRUCE_PLANKS, Material.BIRCH_PLANKS,
                    Material.JUNGLE_PLANKS, Material.ACACIA_PLANKS, Material.DARK_OAK_PLANKS,
                    Material.MANGROVE_PLANKS, Material.CHERRY_PLANKS, Material.CRIMSON_PLANKS,
                    Material.WARPED_PLANKS
            };
            // At most one element can equal the item's type, so the body runs at most once per
            // pickup.
            for (Material plank : planks) {
                if (item.getType() == plank) {
                    NamespacedKey whistleKey = new NamespacedKey(Main.getInstance(), "mount_wooden_whistle_recipe");
                    CustomDiscoverRecipe(player, 5, whistleKey);
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "twoh_wood_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "twoh_stone_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "twoh_iron_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "twoh_gold_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "twoh_diamond_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "stone_knife_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "iron_knife_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "gold_knife_recipe"));
                    player.discoverRecipe(new NamespacedKey(Main.getInstance(), "diamond_knife_recipe"));
                }
            }
        }
    }

    /**
     * Runs on every PlayerMoveEvent, head turns included, so these checks repeat constantly. The
     * discovered check in CustomDiscoverRecipe stops each key from paying more than once.
     * Discoveries here pay 10 rather than 5.
     */
    @EventHandler
    private void onPlayerMovement(PlayerMoveEvent event) {
        var player = event.getPlayer();

        // Night is judged from world time only, so it also triggers underground or indoors.
        if (isNightTime(player.getWorld())) {
            NamespacedKey nightVisionKey = new NamespacedKey(Main.getInstance(), "nv_googles");
            CustomDiscoverRecipe(player, 10, nightVisionKey);
        }
        // The temperature thresholds leave a band between them. At 37 or above, or anywhere in the
        // Nether, cooling_amulet unlocks. At 33 or below, heating_amulet unlocks. A player at 35
        // outside the Nether gets neither.
        if (player.getWorld().getEnvironment() == World.Environment.NETHER || Main.getInstance().getTemperatureManager().getPlayerTemperature(player.getUniqueId()) >= 37) {
            NamespacedKey coolingAmuletKey = new NamespacedKey(Main.getInstance(), "cooling_amulet");
            CustomDiscoverRecipe(player, 10, coolingAmuletKey);
        }
        if (player.getWorld().getEnvironment() == World.Environment.THE_END) {
            NamespacedKey flightCoreKey = new NamespacedKey(Main.getInstance(), "flight_core");
            CustomDiscoverRecipe(player, 10, flightCoreKey);
            NamespacedKey elytraKey = new NamespacedKey(Main.getInstance(), "elytra");
            CustomDiscoverRecipe(player, 10, elytraKey);
        }
        if (Main.getInstance().getTemperatureManager().getPlayerTemperature(player.getUniqueId()) <= 33) {
            NamespacedKey heatingAmuletKey = new NamespacedKey(Main.getInstance(), "heating_amulet");
            CustomDiscoverRecipe(player, 10, heatingAmuletKey);
        }
        // Food level 0 means a fully empty hunger bar.
        if (player.getFoodLevel() == 0) {
            NamespacedKey hungerBeltKey = new NamespacedKey(Main.getInstance(), "hunger_belt_recipe");
            CustomDiscoverRecipe(player, 10, hungerBeltKey);
        }
        // getLevel is the vanilla experience level, separate from the experience that
        // CustomDiscoverRecipe adds through the level manager.
        if (player.getLevel() >= 30) {
            NamespacedKey xpBottleKey = new NamespacedKey(Main.getInstance(), "empty_xp_bottle");
            CustomDiscoverRecipe(player, 10, xpBottleKey);
        }
        // SPRINT_ONE_CM counts lifetime sprint distance in centimetres, so 100 means one block
        // sprinted in total.
        if (player.getStatistic(Statistic.SPRINT_ONE_CM) >= 100) {
            NamespacedKey speedBootsKey = new NamespacedKey(Main.getInstance(), "speed_boots_recipe");
            CustomDiscoverRecipe(player, 10, speedBootsKey);
        }
        if (Main.getInstance().getSanitySystem().getSanity(player.getUniqueId()) <= 20) {
            NamespacedKey calmingAmuletKey = new NamespacedKey(Main.getInstance(), "calming_amulet_recipe");
            CustomDiscoverRecipe(player, 10, calmingAmuletKey);
        }
        // The keys are built again because the earlier ones are scoped to their if blocks. This
        // check runs after the heating and cooling checks, so the move that unlocks the second
        // amulet also unlocks temperature_amulet_recipe in the same event.
        NamespacedKey heatingAmuletKey = new NamespacedKey(Main.getInstance(), "heating_amulet");
        NamespacedKey coolingAmuletKey = new NamespacedKey(Main.getInstance(), "cooling_amulet");
        if (player.hasDiscoveredRecipe(heatingAmuletKey) && player.hasDiscoveredRecipe(coolingAmuletKey)){
            NamespacedKey temperatureAmuletKey = new NamespacedKey(Main.getInstance(), "temperature_amulet_recipe");
            CustomDiscoverRecipe(player, 10, temperatureAmuletKey);
        }
    }

    @EventHandler
    private void onPlayerBreak(BlockBreakEvent event) {
        var player = event.getPlayer();
        Block block = event.getBlock();

        // Both stone and deepslate diamond ore count, and only the block type is tested.
        if (block.getType() == Material.DIAMOND_ORE || block.getType() == Material.DEEPSLATE_DIAMOND_ORE) {
            NamespacedKey diamondCraftingKey = new NamespacedKey(Main.getInstance(), "diamond_crafting");
            CustomDiscoverRecipe(player, 5, diamondCraftingKey);
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        CraftingInventory inv = event.getInventory();
        // getWhoClicked returns a HumanEntity, and the cast treats the crafter as a Player.
        var player = (Player) event.getWhoClicked();

        // Empty grid slots come back as null. A sacrifice_reward ingredient grants first_create. A
        // coin in any slot cancels the craft, so coins cannot serve as a crafting material.
        for (ItemStack is : inv.getMatrix()) {
            if (is != null) {
                if (isCustomItem_Byte(is, "sacrifice_reward")) {
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_create");
                }
                if (isCustomItem_Byte(is, "coin")) {
                    event.setCancelled(true);
                }
            }
        }

        ItemStack result = inv.getResult();
        if (result != null) {
            // Crafting a diamond or a netherite ingot grants the matching first-time advancement.
            // A netherite ingot also unlocks infinite_daytime_sphere, and a clock unlocks
            // daytime_sphere, each for 5 experience.
            if (result.getType() == Material.DIAMOND) {
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_diamond");
            }
            if (result.getType() == Material.NETHERITE_INGOT) {
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_netherite");
            }
            if (result.getType() == Material.CLOCK) {
                NamespacedKey daytimeSphereKey = new NamespacedKey(Main.getInstance(), "daytime_sphere");
                CustomDiscoverRecipe(player, 5, daytimeSphereKey);
            }
            if (result.getType() == Material.NETHERITE_INGOT) {
                NamespacedKey infiniteSphereKey = new NamespacedKey(Main.getInstance(), "infinite_daytime_sphere");
                CustomDiscoverRecipe(player, 5, infiniteSphereKey);
            }
        }
    }

    /**
     * Returns false for null or meta-less stacks. The check is for presence only: a BYTE entry
     * under the given key counts, and its stored value is not read.
     */
    private boolean isCustomItem_Byte(ItemStack item, String itemId) {
        return item != null && item.hasItemMeta() &&
                item.getItemMeta().getPersistentDataContainer().has(
                        new NamespacedKey(Main.getInstance(), itemId),
                        PersistentDataType.BYTE
                );
    }

    /**
     * Counts world time from 12000 onward in the 24000-tick day as night; for example, 13000 gives
     * true and 6000 gives false.
     */
    private boolean isNightTime(World world) {
        long time = world.getTime();
        return time >= 12000 && time < 24000; // Ночное время в Minecraft
    }

    /**
     * Only the first discovery of a key does anything. The recipe unlocks for every faction, but
     * only STRANGER players get xp added under their UUID and see the gain bar. A new LevelUp is
     * built for each award.
     */
    private void CustomDiscoverRecipe(Player player, int xp, NamespacedKey key) {
        if (!player.hasDiscoveredRecipe(key)) {
            player.discoverRecipe(key);
            if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER) {
                Main.getInstance().getLevelManager().addExperience(player.getUniqueId(), xp);
                var levelUp = new LevelUp(Main.getInstance());
                levelUp.showXpGainBar(player, xp);
            }
        }
    }

}
