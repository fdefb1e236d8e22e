/*
 * Hands out a starter kit and grants custom advancements in response to four Bukkit events: first
 * join, a death with a player killer, player movement and block breaking. Each handler reads live
 * player state (statistics, sanity, position, held item) and passes a string key to the
 * advancement manager held by the plugin's main instance. The listener keeps no state of its own.
 * The kill, move and break handlers run on every matching event, so the same key can reach
 * grantAdvancement many times.
 */
package org.example.Manager.Achievements;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.example.Global.Teleports.Homes.BindingCrystal;
import org.example.Global.Teleports.Homes.ReturnCrystal;
import org.example.Global.Teleports.SpawnMirror;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;

public class AdvancementListener implements Listener {
    @EventHandler
    private void OnPlayerFirstJoin (PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // hasPlayedBefore is false only on a player's first login to this server, so the kit,
        // recipes and root advancements are handed out once per player.
        if (!player.hasPlayedBefore()) {
            //пояс
            final BeltItem beltItem = new BeltItem(Main.getInstance());
            final ItemStack belt = beltItem.createBelt();

            //спавн зеркало
            final ItemStack mirror = SpawnMirror.getSpawnWarpItem();

            //кристаллы дома: возврат и привязка
            final ItemStack home_return = ReturnCrystal.createReturnCrystal();
            final ItemStack home_bind = BindingCrystal.createBindCrystal();

            //выдача предметов
            player.getInventory().addItem(belt);
            player.getInventory().addItem(mirror);
            player.getInventory().addItem(home_return);
            player.getInventory().addItem(home_bind);

            //открытие рецептов
            final NamespacedKey belt_key = new NamespacedKey(Main.getInstance(), "acs_belt");
            final NamespacedKey mirror_key = new NamespacedKey(Main.getInstance(), "spawn_mirror");
            final NamespacedKey home_return_key = new NamespacedKey(Main.getInstance(), "return_crystal");
            final NamespacedKey home_bind_key = new NamespacedKey(Main.getInstance(), "bind_crystal");
            final NamespacedKey home_delete_key = new NamespacedKey(Main.getInstance(), "destroy_crystal");

            player.discoverRecipe(belt_key);
            player.discoverRecipe(mirror_key);
            player.discoverRecipe(home_return_key);
            player.discoverRecipe(home_bind_key);
            player.discoverRecipe(home_delete_key);


            // Three root advancements are granted together at first join.
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_join");
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "gods_root");
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "player_root");
        }
    }

    @EventHandler
    private void OnPlayerKill (EntityDeathEvent event) {

        final LivingEntity entity = event.getEntity();
        final Player killer = entity.getKiller();
        // getKiller is null when no player caused the death, for example a mob killed by fall
        // damage or by another mob; those deaths grant nothing.
        if (killer == null) return;

        // Granted on any player kill of any living entity, including other players.
        Main.getInstance().getAdvancementManager().grantAdvancement(killer, "killer_root");

        // --- PLAYER GENOCIDE ---
        if (killer.getStatistic(Statistic.PLAYER_KILLS) >= 100)   {
            Main.getInstance().getAdvancementManager().grantAdvancement(killer, "player_genocide");
        }

        // Under 100 total mob kills, none of the per-type counts below can have reached 100, so
        // the remaining checks are skipped.
        if (killer.getStatistic(Statistic.MOB_KILLS) < 100) return;

        Main.getInstance().getAdvancementManager().grantAdvancement(killer, "genocide");

        //по одному типу моба

        EntityType type = entity.getType();
        // Only the type just killed is checked. A skeleton count of 100 is therefore credited on a
        // skeleton kill, not on a zombie kill.
        switch (type) {
            case SKELETON -> {
                if (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.SKELETON) >= 100)
                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "skeleton_genocide");
            }
            case ZOMBIE -> {
                if (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.ZOMBIE) >= 100)
                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "zombie_genocide");
            }
            case CREEPER -> {
                if (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.CREEPER) >= 100)
                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "creeper_genocide");
            }
            case SPIDER -> {
                if (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.SPIDER) >= 100)
                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "spider_genocide");
            }
            case ENDERMAN -> {
                if (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.ENDERMAN) >= 100)
                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "enderman_genocide");
            }
            default -> {}
        }

        //все типы мобов

        EntityType typeForFull = entity.getType();
        // full_genocide is evaluated only when the victim is one of these five types, and it
        // requires all five per-type counts to be at least 100.
        switch (typeForFull) {
            case SKELETON, ZOMBIE, CREEPER, SPIDER, ENDERMAN -> {
                if ((killer.getStatistic(Statistic.KILL_ENTITY, EntityType.SKELETON) >= 100) &&
                        (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.ZOMBIE) >= 100) &&
                        (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.CREEPER) >= 100) &&
                        (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.SPIDER) >= 100) &&
                        (killer.getStatistic(Statistic.KILL_ENTITY, EntityType.ENDERMAN) >= 100) ) {

                    Main.getInstance().getAdvancementManager().grantAdvancement(killer, "full_genocide");
                }
            }
            default -> {}
        }
    }

    @EventHandler
    private void OnPlayerMove (PlayerMoveEvent event) {
        final Player player = event.getPlayer();
        final Location location = player.getLocation();

        // Read from the sanity system by UUID on every move event, so the grant is attempted on
        // each step while sanity stays at 20 or below.
        if (Main.getInstance().getSanitySystem().getSanity(player.getUniqueId()) <= 20) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "low_sanity");
        }

        // getBlockY floors the coordinate, so standing at y = -60.3 gives block Y -61, which
        // passes the check.
        if (location.getBlockY() <= -60) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "miner");
        }

    }

    @EventHandler
    private void OnBlockBreak (BlockBreakEvent event) {
        final Player player = event.getPlayer();
        Block block = event.getBlock();
        if (block.getType() == Material.OBSIDIAN) {
            // getItemInHand returns the main-hand stack, which has type AIR when the hand is
            // empty, so only obsidian broken bare-handed counts.
            final ItemStack mainHand = player.getItemInHand();
            if (mainHand.getType() == Material.AIR) {
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "long_obsidian");
            }
        }

    }
}
