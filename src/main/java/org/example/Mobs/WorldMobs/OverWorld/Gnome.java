/*
 * Replaces some wandering trader spawns with a small swamp toolsmith villager, named as a gnome,
 * that sells custom items for coins. Each wandering trader spawn has a 15% chance to be cancelled,
 * and the villager then appears at the same spot. Its shop is a random 5 or 6 of ten coin-priced
 * offers, rebuilt from scratch for each gnome.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.example.Global.Teleports.Homes.BindingCrystal;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Usable.Instrument.Backpack;
import org.example.Items.Usable.Other.Blueprints.SkillBlueprints;
import org.example.Items.Usable.Other.Books;
import org.example.Items.Usable.Other.Hearts.HeartsMiniBoss;

public class Gnome implements Listener {
    /**
     * Shared by the shuffle and the trade-count choice.
     */
    Random random = new Random();
    /**
     * Probability per wandering trader spawn, compared against Math.random() rather than this
     * Random.
     */
    double spawn_chance = 0.15;
    private void SpawnGnome(Location location)
    {
        Villager villager = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);
        villager.setProfession(Villager.Profession.TOOLSMITH);
        villager.setVillagerType(Villager.Type.SWAMP);
        villager.setCustomName(String.valueOf(ChatColor.DARK_GREEN) + "Гном");
        villager.setCustomNameVisible(true);
        villager.setVillagerLevel(2);
        villager.setVillagerExperience(1);
        // Base max health is raised to 30 before health is set, since health cannot exceed the
        // current maximum.
        villager.getAttribute(Attribute.MAX_HEALTH).setBaseValue(30);
        villager.setHealth(30);
        villager.getAttribute(Attribute.SCALE).setBaseValue(0.8);
        villager.setAdult();
        // The age lock keeps the villager adult.
        villager.setAgeLock(true);
        // The recipes come from a subList view of the shuffled list.
        List<MerchantRecipe> trades = getRandomTrades();
        villager.setRecipes(trades);
    }
    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        Entity entity = event.getEntity();
        if (entity.getType() == EntityType.WANDERING_TRADER && Math.random() < spawn_chance) {
            // The trader never appears; the gnome takes the location the trader would have spawned
            // at.
            event.setCancelled(true); // Отменяем стандартный спавн бродячего торговца
            SpawnGnome(entity.getLocation());
        }
    }
    private List<MerchantRecipe> getRandomTrades() {
        List<MerchantRecipe> allTrades = getAllPossibleTrades();
        // Shuffling with the shared Random makes every offer equally likely to land among the
        // first few. With tradeCount 6 the first six shuffled offers are sold, and Math.min
        // protects against a list shorter than the count.
        Collections.shuffle(allTrades, random);

        // Определяем количество сделок (либо 5, либо 6)
        int tradeCount = random.nextBoolean() ? 5 : 6;

        // Возвращаем случайное подмножество
        return allTrades.subList(0, Math.min(tradeCount, allTrades.size()));
    }
    private List<MerchantRecipe> getAllPossibleTrades() {
        List<MerchantRecipe> trades = new ArrayList<>();
        // Every price is a clone of this one coin stack with its own amount, so all offers take
        // the same coin item.
        ItemStack coin = OtherMaterials.createCoin();
        ItemStack moneySmall = coin.clone();
        moneySmall.setAmount(5);
        ItemStack moneyMedium = coin.clone();
        moneyMedium.setAmount(10);
        ItemStack moneyLarge = coin.clone();
        moneyLarge.setAmount(20);
        ItemStack moneyHuge = coin.clone();
        moneyHuge.setAmount(25);
        ItemStack moneyEnormous = coin.clone();
        moneyEnormous.setAmount(32);
        ItemStack moneyEnormous1 = coin.clone();
        moneyEnormous1.setAmount(48);
        ItemStack moneyEnormous2 = coin.clone();
        moneyEnormous2.setAmount(64);
        // Чертеж Haste (уникальный однократный)
        MerchantRecipe hasteTrade = new MerchantRecipe(SkillBlueprints.createHasteBlueprint(), 0, 1, false);
        // The MerchantRecipe arguments are result, uses so far, maximum uses and whether trading
        // gives villager experience. The Haste blueprint is the only offer with that flag false,
        // and it allows a single purchase for 48 coins.
        hasteTrade.addIngredient(moneyEnormous1);
        trades.add(hasteTrade);

        // Рюкзак (уникальный повторяемый)
        MerchantRecipe backpackTrade = new MerchantRecipe(Backpack.createBackpack(), 0, 2, true);
        // The backpack costs 64 coins and can be bought twice.
        backpackTrade.addIngredient(moneyEnormous2);
        trades.add(backpackTrade);

        // Другие торговые предложения (многократные)
        MerchantRecipe diamondsTrade = new MerchantRecipe(new ItemStack(Material.DIAMOND, 3), 0, 5, true);
        // 3 diamonds for 20 coins, up to 5 times.
        diamondsTrade.addIngredient(moneyLarge);
        trades.add(diamondsTrade);

        MerchantRecipe coalTrade = new MerchantRecipe(new ItemStack(Material.COAL, 16), 0, 12, true);
        // 16 coal for 10 coins, up to 12 times, the most uses of any offer.
        coalTrade.addIngredient(moneyMedium);
        trades.add(coalTrade);

        // Мистическая книга (многократная)
        MerchantRecipe bookTrade = new MerchantRecipe(Books.createMysticBook(), 0, 5, true);
        // The mystic book costs 32 coins and can be bought up to 5 times.
        bookTrade.addIngredient(moneyEnormous);
        trades.add(bookTrade);

        // Кирка (многократная)
        MerchantRecipe pickaxeTrade = new MerchantRecipe(new ItemStack(Material.IRON_PICKAXE), 0, 3, true);
        // An iron pickaxe for 10 coins, up to 3 times.
        pickaxeTrade.addIngredient(moneyMedium);
        trades.add(pickaxeTrade);
        // The binding crystal costs 25 coins; it and the three hearts below can each be bought
        // only once, with the Ent and Phantom hearts at 48 coins and the Nekromant heart at 64.
        MerchantRecipe bindTrade = new MerchantRecipe(BindingCrystal.createBindCrystal(), 0, 1, true);
        bindTrade.addIngredient(moneyHuge);
        trades.add(bindTrade);
        MerchantRecipe heartEntTrade = new MerchantRecipe(HeartsMiniBoss.createEntHeart(), 0, 1, true);
        heartEntTrade.addIngredient(moneyEnormous1);
        trades.add(heartEntTrade);
        MerchantRecipe heartPhantomTrade = new MerchantRecipe(HeartsMiniBoss.createPhantomHeart(), 0, 1, true);
        heartPhantomTrade.addIngredient(moneyEnormous1);
        trades.add(heartPhantomTrade);
        MerchantRecipe heartNekromantTrade = new MerchantRecipe(HeartsMiniBoss.createNekromantHeart(), 0, 1, true);
        heartNekromantTrade.addIngredient(moneyEnormous2);
        trades.add(heartNekromantTrade);
        return trades;
    }
}
