/*
 * Handles an admin-style item command that builds one of the plugin's custom items from a category
 * word and a type word, then puts it in the calling player's inventory. onCommand checks the
 * arguments, parses and clamps an optional amount, and picks a factory call with a two-level
 * switch on category and then type. Once an item exists, it sets the stack size, adds it to the
 * inventory and drops anything that did not fit at the player's feet. onTabComplete offers the
 * same category and type words, so both switches and the suggestion lists have to be kept in step
 * by hand. Neither method keeps state between calls.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.example.Global.Teleports.Homes.BindingCrystal;
import org.example.Global.Teleports.Homes.Destroyer;
import org.example.Global.Teleports.Homes.HomesGUI;
import org.example.Global.Teleports.Homes.ReturnCrystal;
import org.example.Items.Consumable.Food.Honey_Food;
import org.example.Items.Consumable.Food.Milk_Food;
import org.example.Items.Consumable.Food.Watermelon_Food;
import org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory.CalmingAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory.SpeedBoots;
import org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory.TemperatureAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory.DiaAim;
import org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory.NightVisionGoogles;
import org.example.Items.Equipable.Accessory.AccessoryList.DiamondAccessory.StoneAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.FireResist;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.HeatingAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.SandBoots;
import org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory.CoolingAmulet;
import org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory.NatureRing;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FallingResist;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FlameOfSacrifice;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.EntDefender;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.MiniBosses.RatDefender;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.FromMobs.Mobs.WerewolfClaw;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.HungerBelt;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.LightRegeneration;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.StrangerBuff;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.HorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.SkeletonHorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.ZombieHorseMount;
import org.example.Items.Equipable.Armor.GlitchSet;
import org.example.Items.Equipable.Weapon.Faction.BattleAxe;
import org.example.Items.Equipable.Weapon.Faction.LightingBow;
import org.example.Items.Equipable.Weapon.Faction.RitualDagger;
import org.example.Items.Equipable.Weapon.Faction.SpeedSpear;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.NatureBow;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableAxe;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableBow;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableSword;
import org.example.Items.Equipable.Weapon.FromMobs.MiniBoss.NekrScyth;
import org.example.Items.Material.Blood;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.EmptyRings;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Items.Usable.Instrument.Backpack;
import org.example.Items.Usable.Instrument.GrowingStick;
import org.example.Items.Usable.Instrument.PossessingStaff;
import org.example.Items.Usable.Other.Books;
import org.example.Items.Usable.Other.Hearts.HeartsMiniBoss;
import org.example.Items.Usable.Other.TimeSphere;
import org.example.Items.Usable.Other.WeatherSouls;
import org.example.Items.Usable.Other.expBottles;
import org.example.Items.Usable.Talisman.BloodyTalisman;
import org.example.Items.Usable.Talisman.DawnTalisman;
import org.example.Items.Usable.Talisman.GlitchingTalisman;
import org.example.Items.Usable.Talisman.WandererTalisman;
import org.example.Lore.AuraBlocks.AuraBlockList;
import org.example.Main;

/**
 * Serves as both the executor and the tab completer for one command, so a single instance can be
 * registered for both roles and the names it accepts match the names it suggests.
 */
public class ItemGiver implements CommandExecutor, TabCompleter {

    /**
     * Always returns true, even on bad input, so Bukkit never prints the command's generic usage
     * text; every error is reported through the messages below instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Both the category and the type are required. With fewer than two arguments nothing is
        // built, whoever the sender is.
        if (args.length < 2) {
            // Only players see the usage line; a console sender gets no reply for a short command.
            if (sender instanceof Player) {
                sender.sendMessage("§cИспользование: /item <material|accessory> <тип> [количество]");
            }
            // Returning true here means the call is treated as handled, so the failure shows up
            // only as the usage message above.
            return true;
        }

        // The pattern binding gives a typed Player for inventory and world access below. A
        // non-player sender with enough arguments is silently ignored, because there is no
        // inventory to give the item to.
        if (!(sender instanceof Player player)) {
            return true;
        }

        // Both words are lower-cased so matching ignores case, for example "Material Hot_Blood"
        // reaches the same case as "material hot_blood". The case labels below must therefore be
        // written in lower case.
        String category = args[0].toLowerCase();
        String itemType = args[1].toLowerCase();

        // Defaults to a single item when no third argument is given.
        int amount = 1;
        if (args.length >= 3) {
            try {
                // A value too large for int, such as "99999999999", also throws
                // NumberFormatException and is handled by the catch below.
                amount = Integer.parseInt(args[2]);
                // Out-of-range numbers are clamped instead of rejected: "0" or "-5" becomes 1 and
                // "100" becomes 64, which is the largest normal stack.
                if (amount < 1) amount = 1;
                if (amount > 64) amount = 64;
            } catch (NumberFormatException e) {
                player.sendMessage("§cНеверное количество: " + args[2]);
                return true;
            }
        }

        // Every category branch below either assigns this or returns early, so it is set by the
        // time the amount is applied.
        ItemStack item = null;

        // Categories are tested in order with equals on the lower-cased word. The first match
        // decides which inner switch reads the type, and any category that matches none falls to
        // the final else.
        if (category.equals("material")) {
            // Materials come straight from static factory methods, so no helper object is created
            // for them.
            switch (itemType) {
                case "blood":
                    item = Blood.createBlood();
                    break;
                case "hot_blood":
                    item = Blood.createHotBlood();
                    break;
                case "holy_blood":
                    item = Blood.createHolyBlood();
                    break;
                case "iron_amulet":
                    item = EmptyAmulets.createIronAmulet();
                    break;
                case "gold_amulet":
                    item = EmptyAmulets.createGoldAmulet();
                    break;
                case "diamond_amulet":
                    item = EmptyAmulets.createDiamondAmulet();
                    break;
                case "iron_ring":
                    item = EmptyRings.createIronRing();
                    break;
                case "gold_ring":
                    item = EmptyRings.createGoldRing();
                    break;
                case "diamond_ring":
                    item = EmptyRings.createDiamondRing();
                    break;
                case "flask":
                    item = OtherMaterials.createFlask();
                    break;
                case "eclipse_reward":
                    item = SacrificeMaterials.createRewardItem();
                    break;
                case "sun_reward":
                    item = SacrificeMaterials.createShardOfLight();
                    break;
                case "glitch_soul":
                    item = Souls.createGlitchSoul();
                    break;
                case "bound_soul":
                    item = Souls.createBoundSoul();
                    break;
                case "flight_soul":
                    item = Souls.createFlightSoul();
                    break;
                case "nature_soul":
                    item = Souls.createNatureSoul();
                    break;
                case "dawn_remains":
                    item = Souls.createDawnRemains();
                    break;
                // Each category has its own default that names the unknown type and returns, so a
                // valid category with a bad type gives nothing.
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }

        } else if (category.equals("accessory")) {
            // Every accessory follows the same pattern: build the accessory object with the plugin
            // instance and a fresh BeltItem, then take its item. The object itself is not kept
            // after getItem.
            switch (itemType) {
                case "night_vision":
                    // A Java switch block is one scope, which is why each case declares a local
                    // with its own name.
                    NightVisionGoogles nightVisionGoogles = new NightVisionGoogles(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = nightVisionGoogles.getItem();
                    break;
                case "fire_resist":
                    FireResist fireResist = new FireResist(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = fireResist.getItem();
                    break;
                case "heating_amulet":
                    HeatingAmulet heatingAmulet = new HeatingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = heatingAmulet.getItem();
                    break;
                case "cooling_amulet":
                    CoolingAmulet coolingAmulet = new CoolingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = coolingAmulet.getItem();
                    break;
                case "nature_ring":
                    NatureRing natureRing = new NatureRing(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = natureRing.getItem();
                    break;
                case "falling_resist":
                    FallingResist fallingResist = new FallingResist(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = fallingResist.getItem();
                    break;
                case "flame_of_sacrifice":
                    FlameOfSacrifice flameOfSacrifice = new FlameOfSacrifice(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = flameOfSacrifice.getItem();
                    break;
                case "hunger_belt":
                    HungerBelt hungerBelt = new HungerBelt(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = hungerBelt.getItem();
                    break;
                case "light_regeneration":
                    LightRegeneration lightRegeneration = new LightRegeneration(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = lightRegeneration.getItem();
                    break;
                case "werewolf_claw":
                    WerewolfClaw werewolfClaw = new WerewolfClaw(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = werewolfClaw.getItem();
                    break;
                case "ent_def":
                    EntDefender entDefender = new EntDefender(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = entDefender.getItem();
                    break;
                case "rat_def":
                    RatDefender ratDefender = new RatDefender(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = ratDefender.getItem();
                    break;
                case "dia_aim":
                    DiaAim diaAim = new DiaAim(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = diaAim.getItem();
                    break;
                case "sand_boots":
                    SandBoots sandBoots = new SandBoots(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = sandBoots.getItem();
                    break;
                case "stone_amulet":
                    StoneAmulet stoneAmulet = new StoneAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = stoneAmulet.getItem();
                    break;
                case "speed_boots":
                    SpeedBoots speedBoots = new SpeedBoots(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = speedBoots.getItem();
                    break;
                case "calming_amulet":
                    CalmingAmulet calmingAmulet = new CalmingAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = calmingAmulet.getItem();
                    break;
                case "temperature_amulet":
                    TemperatureAmulet temperatureAmulet = new TemperatureAmulet(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = temperatureAmulet.getItem();
                    break;
                case "stranger_buff":
                    StrangerBuff strangerBuff = new StrangerBuff(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = strangerBuff.getItem();
                    break;
                default:
                    player.sendMessage("§cНеизвестный аксессуар: " + itemType);
                    return true;
            }
        } else if (category.equals("weapon")) {
            // Weapons are built by creating the weapon object with the plugin instance and calling
            // its create method. Each command call makes a new object.
            switch (itemType) {
                case "battle_axe":
                    BattleAxe battleAxe = new BattleAxe(Main.getInstance());
                    item = battleAxe.createBloodAxe();
                    break;
                case "light_bow":
                    LightingBow lightingBow = new LightingBow(Main.getInstance());
                    item = lightingBow.createBowOfLight();
                    break;
                case "ritual_dagger":
                    new RitualDagger(Main.getInstance());
                    item = RitualDagger.createRitualDagger();
                    break;
                case "speed_spear":
                    SpeedSpear speedSpear = new SpeedSpear(Main.getInstance());
                    item = speedSpear.createWanderersSpear();
                    break;
                case "glitch_axe":
                    UnstableAxe unstableAxe = new UnstableAxe(Main.getInstance());
                    item = unstableAxe.createUnstableAxe();
                    break;
                case "glitch_bow":
                    UnstableBow unstableBow = new UnstableBow(Main.getInstance());
                    item = unstableBow.createUnstableBow();
                    break;
                case "glitch_sword":
                    UnstableSword unstableSword = new UnstableSword(Main.getInstance());
                    item = unstableSword.createUnstableSword();
                    break;
                case "nature_bow":
                    NatureBow natureBow = new NatureBow(Main.getInstance());
                    item = natureBow.createNatureBow();
                    break;
                case "scyth":
                    NekrScyth nekrScythe = new NekrScyth(Main.getInstance());
                    item = nekrScythe.createScythe();
                    break;
                default:
                    player.sendMessage("§cНеизвестное оружие: " + itemType);
                    return true;
            }
        } else if (category.equals("armor")) {
            // Each armor piece comes from a fresh GlitchSet. The four locals have different names
            // because all cases share one switch scope.
            switch (itemType) {
                case "glitch_helmet":
                    GlitchSet glitchSet = new GlitchSet();
                    item = glitchSet.glitchHelmet();
                    break;
                case "glitch_chestplate":
                    GlitchSet glitchSetChest = new GlitchSet();
                    item = glitchSetChest.glitchChestplate();
                    break;
                case "glitch_leggings":
                    GlitchSet glitchSetLeg = new GlitchSet();
                    item = glitchSetLeg.glitchLeggings();
                    break;
                case "glitch_boots":
                    GlitchSet glitchSetBoot = new GlitchSet();
                    item = glitchSetBoot.glitchBoots();
                    break;
                default:
                    player.sendMessage("§cНеизвестное оружие: " + itemType);
                    return true;
            }
        } else if (category.equals("mount")) {
            // Mounts are built like accessories, but each case also calls unregisterAll on the
            // object right after taking its item.
            switch (itemType) {
                case "horse":
                    HorseMount horseMount = new HorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = horseMount.getItem();
                    // HandlerList.unregisterAll removes every event handler registered under this
                    // object. Any listeners the throwaway mount instance set up are dropped, so
                    // only the item stack it produced outlives the call; if it registered none,
                    // the call has no effect.
                    HandlerList.unregisterAll(horseMount);
                    break;
                case "horse_skeleton":
                    SkeletonHorseMount skeletonHorseMount = new SkeletonHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = skeletonHorseMount.getItem();
                    HandlerList.unregisterAll(skeletonHorseMount);
                    break;
                case "horse_zombie":
                    ZombieHorseMount zombieHorseMount = new ZombieHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
                    item = zombieHorseMount.getItem();
                    HandlerList.unregisterAll(zombieHorseMount);
                    break;
                default:
                    player.sendMessage("§cНеизвестное оружие: " + itemType);
                    return true;
            }
        } else if (category.equals("food")) {
            // Food items come from static methods on the three food classes, one method per dish.
            switch (itemType) {
                case "honey_pie":
                    item = Honey_Food.HoneyPie();
                    break;
                case "honey_waffles":
                    item = Honey_Food.HoneyWaffles();
                    break;
                case "honey_chips":
                    item = Honey_Food.HoneyChips();
                    break;
                case "milkshake_apple":
                    item = Milk_Food.AppleMilkshake();
                    break;
                case "milkshake_gapple":
                    item = Milk_Food.GAppleMilkshake();
                    break;
                case "milkshake_berry":
                    item = Milk_Food.BerryMilkshake();
                    break;
                case "milk_bun":
                    item = Milk_Food.MilkAirBun();
                    break;
                case "iced_watermelon":
                    item = Watermelon_Food.IcedWatermelon();
                    break;
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }
        } else if (category.equals("instrument")) {
            // Instruments mix both styles: some need an instance built with the plugin, others
            // come from static methods on the homes and instrument classes.
            switch (itemType) {
                case "growing_stick":
                    GrowingStick growingStick = new GrowingStick(Main.getInstance());
                    item = growingStick.createGrowthHoe();
                    break;
                case "backpack":
                    // The backpack factory needs the plugin's level manager as well as the plugin
                    // instance, so both are fetched from Main.getInstance().
                    Backpack backpack = new Backpack(Main.getInstance(), Main.getInstance().getLevelManager());
                    item = backpack.createBackpack();
                    break;
                case "bind_crystal":
                    item = BindingCrystal.createBindCrystal();
                    break;
                case "return_crystal":
                    item =  ReturnCrystal.createReturnCrystal();
                    break;
                case "delete_crystal":
                    item = HomesGUI.createDestroyCrystal();
                    break;
                case "destroy_crystal":
                    item =  Destroyer.createDetector();
                    break;
                case "possessing_staff":
                    item = PossessingStaff.createPossessingStaff();
                    break;
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }
        } else if (category.equals("usable")) {
            // Several usable items share one factory and choose a variant with a string key, for
            // example the three weather souls differ only in the word passed in.
            switch (itemType) {
                case "book":
                    item = Books.createMysticBook();
                    break;
                case "tome":
                    item = Books.createMysticTome();
                    break;
                case "xp_bottle":
                    item = expBottles.createEmptyBottle();
                    break;
                case "time_sphere":
                    // The time sphere is built with the fixed key "daytime", so this command can
                    // only give that one variant of createTimeItem.
                    item = TimeSphere.createTimeItem("daytime");
                    break;
                case "intime_sphere":
                    item = TimeSphere.createRechargeableDaySphere();
                    break;
                case "sun_soul":
                    item = WeatherSouls.createWeatherItem("sun");
                    break;
                case "rain_soul":
                    item = WeatherSouls.createWeatherItem("rain");
                    break;
                case "storm_soul":
                    item = WeatherSouls.createWeatherItem("storm");
                    break;
                case "ent_heart":
                    item = HeartsMiniBoss.createEntHeart();
                    break;
                case "phantom_heart":
                    item = HeartsMiniBoss.createPhantomHeart();
                    break;
                case "nekromant_heart":
                    item = HeartsMiniBoss.createNekromantHeart();
                    break;
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }
        } else if (category.equals("talisman")) {
            // Two talismans use static factories and two are built as instances first, so adding
            // one means checking which style its class offers.
            switch (itemType) {
                case "bloody":
                    item = BloodyTalisman.createSacrificeTalisman();
                    break;
                case "dawn":
                    item = DawnTalisman.createDawnTalisman();
                    break;
                case "glitch":
                    GlitchingTalisman glitchingTalisman = new GlitchingTalisman();
                    item = glitchingTalisman.createArtifact();
                    break;
                case "wander":
                    WandererTalisman wandererTalisman = new WandererTalisman();
                    item = wandererTalisman.createWandererTalisman();
                    break;
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }
        } else if (category.equals("aura_block")) {
            // Each aura block factory gets the same argument, 20, so every aura block from this
            // command is created with that value.
            switch (itemType) {
                case "light":
                    item = AuraBlockList.createLightAuraBlock(20);
                    break;
                case "death":
                    item = AuraBlockList.createDeathAuraBlock(20);
                    break;
                case "stranger":
                    item = AuraBlockList.createStrangerBlock(20);
                    break;
                case "warmer":
                    item = AuraBlockList.createWarmerBlock(20);
                    break;
                case "cooler":
                    item = AuraBlockList.createCoolerBlock(20);
                    break;
                case "calming":
                    item = AuraBlockList.createCalmingBlock(20);
                    break;
                default:
                    player.sendMessage("§cНеизвестный материал: " + itemType);
                    return true;
            }
        } else {
            // Reached only when the category word matches none of the branches above; the two
            // messages show the unknown word and a list of category names.
            player.sendMessage("§cНеизвестная категория: " + category);
            player.sendMessage("§6Доступные категории: material, accessory, weapon, armor, food, instrument, usable, talisman");
            return true;
        }

        // The amount is applied to the single built stack here, after the type checks, so a value
        // such as 16 turns one factory item into a stack of 16.
        item.setAmount(amount);
        // addItem returns the parts of the stack that did not fit, keyed by argument index. An
        // empty map means everything fitted and the loop does nothing.
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            // Overflow is dropped at the player's location instead of being lost. For example,
            // with room for 10 of a requested 32, the other 22 land on the ground.
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        // The confirmation repeats the clamped amount, not the raw text, so "/item material blood
        // 500" reports 64.
        player.sendMessage("§aВы получили " + amount + "x " + category + ":" + itemType);
        return true;
    }

    /**
     * Suggests one argument position at a time from fixed lists and then narrows them to what the
     * player has typed so far. Four or more arguments leave the list empty, so nothing is
     * suggested after the amount.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // A new list is built on each call, so the removeIf below never changes the lists for
        // later calls.
        List<String> completions = new ArrayList<>();

        // The first position offers every category name that onCommand's branches accept.
        if (args.length == 1) {
            completions.add("material");
            completions.add("accessory");
            completions.add("weapon");
            completions.add("armor");
            completions.add("mount");
            completions.add("food");
            completions.add("instrument");
            completions.add("usable");
            completions.add("talisman");
            completions.add("aura_block");

        } else if (args.length == 2) {
            // The second position depends on the category already typed, lower-cased to match
            // onCommand. An unknown category matches no case and leaves the list empty.
            switch (args[0].toLowerCase()) {
                case "material":
                    completions.add("blood");
                    completions.add("hot_blood");
                    completions.add("holy_blood");
                    completions.add("iron_amulet");
                    completions.add("gold_amulet");
                    completions.add("diamond_amulet");
                    completions.add("iron_ring");
                    completions.add("gold_ring");
                    completions.add("diamond_ring");
                    completions.add("flask");
                    completions.add("eclipse_reward");
                    completions.add("sun_reward");
                    completions.add("glitch_soul");
                    completions.add("bound_soul");
                    completions.add("flight_soul");
                    completions.add("nature_soul");
                    completions.add("dawn_remains");
                    break;
                case "accessory":
                    completions.add("night_vision");
                    completions.add("fire_resist");
                    completions.add("heating_amulet");
                    completions.add("cooling_amulet");
                    completions.add("nature_ring");
                    completions.add("falling_resist");
                    completions.add("flame_of_sacrifice");
                    completions.add("hunger_belt");
                    completions.add("light_regeneration");
                    completions.add("werewolf_claw");
                    completions.add("ent_def");
                    completions.add("rat_def");
                    completions.add("dia_aim");
                    completions.add("sand_boots");
                    completions.add("stone_amulet");
                    completions.add("speed_boots");
                    completions.add("calming_amulet");
                    completions.add("temperature_amulet");
                    completions.add("stranger_buff");
                    break;
                case "weapon":
                    completions.add("battle_axe");
                    completions.add("light_bow");
                    completions.add("ritual_dagger");
                    completions.add("speed_spear");
                    completions.add("glitch_axe");
                    completions.add("glitch_bow");
                    completions.add("glitch_sword");
                    completions.add("nature_bow");
                    completions.add("scyth");
                    break;
                case "armor":
                    completions.add("glitch_helmet");
                    completions.add("glitch_chestplate");
                    completions.add("glitch_leggings");
                    completions.add("glitch_boots");
                    break;
                case "mount":
                    completions.add("horse");
                    completions.add("horse_skeleton");
                    completions.add("horse_zombie");
                    break;
                case "food":
                    completions.add("honey_pie");
                    completions.add("honey_waffles");
                    completions.add("honey_chips");
                    completions.add("milkshake_apple");
                    completions.add("milkshake_gapple");
                    completions.add("milkshake_berry");
                    completions.add("milk_bun");
                    completions.add("iced_watermelon");
                    break;
                case "instrument":
                    completions.add("growing_stick");
                    completions.add("backpack");
                    completions.add("bind_crystal");
                    completions.add("return_crystal");
                    completions.add("delete_crystal");
                    completions.add("destroy_crystal");
                    completions.add("possessing_staff");
                    break;
                case "usable":
                    completions.add("book");
                    completions.add("tome");
                    completions.add("xp_bottle");
                    completions.add("time_sphere");
                    completions.add("intime_sphere");
                    completions.add("sun_soul");
                    completions.add("rain_soul");
                    completions.add("storm_soul");
                    completions.add("ent_heart");
                    completions.add("phantom_heart");
                    completions.add("nekromant_heart");
                    break;
                case "talisman":
                    completions.add("bloody");
                    completions.add("dawn");
                    completions.add("glitch");
                    completions.add("wander");
                    break;
                case "aura_block":
                    completions.add("light");
                    completions.add("death");
                    completions.add("stranger");
                    completions.add("warmer");
                    completions.add("cooler");
                    completions.add("calming");
                    break;
            }

        } else if (args.length == 3) {
            // The third position suggests common stack sizes. Any whole number is accepted by
            // onCommand and clamped to 1..64, so these are only hints.
            completions.add("1");
            completions.add("8");
            completions.add("16");
            completions.add("32");
            completions.add("64");
        }

        // The isEmpty check skips filtering when there is nothing to suggest; args.length > 0
        // protects the last-index lookup from an empty array.
        if (!completions.isEmpty() && args.length > 0) {
            // Only the argument being typed, the last one, is used for filtering, lower-cased so
            // prefix matching ignores case.
            String currentArg = args[args.length - 1].toLowerCase();
            // Keeps suggestions that start with the typed prefix. For example, "weapon gl" leaves
            // glitch_axe, glitch_bow and glitch_sword, and an empty last argument keeps the whole
            // list.
            completions.removeIf(s -> !s.toLowerCase().startsWith(currentArg));
        }

        // Returns an empty list rather than null when nothing matches, so Bukkit shows no
        // suggestions instead of falling back to its default list.
        return completions;
    }
}
