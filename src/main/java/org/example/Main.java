/*
 * Acts as the Bukkit plugin entry point. onEnable builds the shared managers for accessories,
 * skills, levels, advancements, temperature, sanity, fishing, zombie infection and clans, creates
 * the data and config folders and registers listeners. It then loads state and scoreboards for
 * players already online before LoadAll and LoadCommands register items, recipes, mobs, skills,
 * world events and commands. Join and quit handlers load and save per-player level and fishing
 * data and add or drop that player's scoreboard, while a repeating task refreshes the stored
 * scoreboards. Other code reaches the managers through the static getInstance and the getters,
 * which hold only what onEnable or its Load methods have already assigned; onDisable saves homes,
 * levels, sanity, fishing and infection data and unloads aura blocks.
 */
package org.example;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Enchantments.AreaSplit;
import org.example.Enchantments.EclipseFever;
import org.example.Enchantments.LeafsProtection;
import org.example.Enchantments.LightPower;
import org.example.Enchantments.LightingArrows;
import org.example.Enchantments.NightPower;
import org.example.Enchantments.SkillEnchant;
import org.example.Enchantments.Vampire;
import org.example.Global.Eclipse.EclipseInteract;
import org.example.Global.Events.BossSummonEvents.SummonEvent;
import org.example.Global.Events.WeatherEvents.EventList.EclipseEvents.ExhaustionEvent;
import org.example.Global.Events.WeatherEvents.EventList.EclipseEvents.ProsperityEvent;
import org.example.Global.Events.WeatherEvents.EventList.NightEvents.BloodyMoonEvent;
import org.example.Global.Events.WeatherEvents.EventList.NightEvents.DarknessEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.DroughtEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FreezeEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FrogRainEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.MeteorShowerEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.NatureSaturationEvent;
import org.example.Global.Events.WeatherEvents.System.WeatherEffectListener;
import org.example.Global.Events.WeatherEvents.System.WeatherEventManager;
import org.example.Global.Events.WeatherEvents.WeatherEventSummon;
import org.example.Global.GameChanges.FoodChanges.BloodConsuming;
import org.example.Global.GameChanges.FoodChanges.ConsumeListener;
import org.example.Global.GameChanges.FoodChanges.EatingSpecialFood;
import org.example.Global.GameChanges.FoodChanges.MeatSystem;
import org.example.Global.GameChanges.FoodChanges.NetherWartConsume;
import org.example.Global.GameChanges.MobChanges.MobDrops;
import org.example.Global.GameChanges.MobChanges.phantomSpawn;
import org.example.Global.GameChanges.ResourceChanges.DiaChanges;
import org.example.Global.GameChanges.ResourceChanges.Fishing.System.Fishing.FishingListener;
import org.example.Global.GameChanges.ResourceChanges.Fishing.System.Level.FishingLevelManager;
import org.example.Global.GameChanges.ResourceChanges.NetheriteChanges;
import org.example.Global.GameChanges.SoulsGetting;
import org.example.Global.GameChanges.Temperature.TemperatureSystem;
import org.example.Global.Teleports.Homes.BindingCrystal;
import org.example.Global.Teleports.Homes.Destroyer;
import org.example.Global.Teleports.Homes.HomeStorage;
import org.example.Global.Teleports.Homes.HomesGUI;
import org.example.Global.Teleports.Homes.ReturnCrystal;
import org.example.Global.Teleports.SpawnMirror;
import org.example.Items.Consumable.Food.Egg_Food;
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
import org.example.Items.Equipable.Accessory.Belt.BeltSystem;
import org.example.Items.Equipable.Accessory.Belt.System.AccessoryManager;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.HorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.SkeletonHorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.ZombieHorseMount;
import org.example.Items.Equipable.Accessory.Mounts.MountWhistle;
import org.example.Items.Equipable.Armor.BetterNightSet;
import org.example.Items.Equipable.Armor.Elytra;
import org.example.Items.Equipable.Armor.GlitchSet;
import org.example.Items.Equipable.Armor.NightSet;
import org.example.Items.Equipable.Weapon.Basic.Knife.Diamond_Knife;
import org.example.Items.Equipable.Weapon.Basic.Knife.Gold_Knife;
import org.example.Items.Equipable.Weapon.Basic.Knife.Iron_Knife;
import org.example.Items.Equipable.Weapon.Basic.Knife.Netherite_Knife;
import org.example.Items.Equipable.Weapon.Basic.Knife.Stone_Knife;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Diamond_TwoHanded;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Gold_TwoHanded;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Iron_TwoHanded;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Netherite_TwoHanded;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Stone_TwoHanded;
import org.example.Items.Equipable.Weapon.Basic.TwoH.Wooden_TwoHanded;
import org.example.Items.Equipable.Weapon.Faction.BattleAxe;
import org.example.Items.Equipable.Weapon.Faction.LightingBow;
import org.example.Items.Equipable.Weapon.Faction.RitualDagger;
import org.example.Items.Equipable.Weapon.Faction.SpeedSpear;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.NatureBow;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableAxe;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableBow;
import org.example.Items.Equipable.Weapon.FromMobs.Boss.UnstableSword;
import org.example.Items.Equipable.Weapon.FromMobs.MiniBoss.NekrScyth;
import org.example.Items.Material.AshMaterial;
import org.example.Items.Material.Blood;
import org.example.Items.Material.EmptyAmulets;
import org.example.Items.Material.EmptyRings;
import org.example.Items.Material.Ingredients;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.pages.sunFever;
import org.example.Items.Material.pages.vampirePages;
import org.example.Items.Usable.Instrument.Backpack;
import org.example.Items.Usable.Instrument.GrowingStick;
import org.example.Items.Usable.Instrument.PossessingStaff;
import org.example.Items.Usable.Other.Blueprints.SkillBlueprints;
import org.example.Items.Usable.Other.Blueprints.UnstableBlueprint;
import org.example.Items.Usable.Other.Books;
import org.example.Items.Usable.Other.Hearts.HeartsMiniBoss;
import org.example.Items.Usable.Other.Hearts.HeartsPossessedBoss;
import org.example.Items.Usable.Other.TimeSphere;
import org.example.Items.Usable.Other.WeatherSouls;
import org.example.Items.Usable.Other.expBottles;
import org.example.Items.Usable.Talisman.BloodyTalisman;
import org.example.Items.Usable.Talisman.DawnTalisman;
import org.example.Items.Usable.Talisman.GlitchingTalisman;
import org.example.Items.Usable.Talisman.WandererTalisman;
import org.example.Lore.AuraBlocks.AuraBlockCrafts;
import org.example.Lore.AuraBlocks.AuraBlockListener;
import org.example.Lore.AuraBlocks.AuraBlockSystem;
import org.example.Lore.Clan.ClanInviteManager;
import org.example.Lore.Clan.ClanPrefab;
import org.example.Lore.Clan.pvpListener;
import org.example.Lore.Factions.Player.LevelUp;
import org.example.Lore.Factions.Player.Levels;
import org.example.Lore.Factions.Player.PlayerLevel;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Lore.Factions.Player.PlayerScoreboard;
import org.example.Lore.Sanity.Sanity;
import org.example.Lore.Sanity.SanityMobs;
import org.example.Lore.Skills.BaseSkill.Dash;
import org.example.Lore.Skills.BaseSkill.EchoFind;
import org.example.Lore.Skills.BaseSkill.Haste;
import org.example.Lore.Skills.BaseSkill.KnockWave;
import org.example.Lore.Skills.BaseSkill.SkillCoin;
import org.example.Lore.Skills.FactionSkills.Death.AllianceTotem;
import org.example.Lore.Skills.FactionSkills.Death.BloodTake;
import org.example.Lore.Skills.FactionSkills.Death.BloodySacrifice;
import org.example.Lore.Skills.FactionSkills.Death.Rage;
import org.example.Lore.Skills.FactionSkills.Death.SacrificeScream;
import org.example.Lore.Skills.FactionSkills.Light.Antidote;
import org.example.Lore.Skills.FactionSkills.Light.DefenceCircle;
import org.example.Lore.Skills.FactionSkills.Light.SaturationOfLight;
import org.example.Lore.Skills.FactionSkills.Light.SunPray;
import org.example.Lore.Skills.FactionSkills.Light.ThanksPray;
import org.example.Lore.Skills.FactionSkills.Stranger.SpeedBoost;
import org.example.Lore.Skills.FactionSkills.Stranger.StrangerBackTeleport;
import org.example.Lore.Skills.FactionSkills.Stranger.StrangerHide;
import org.example.Lore.Skills.FactionSkills.Stranger.StrangerSense;
import org.example.Lore.Skills.FactionSkills.Stranger.UltiHide;
import org.example.Lore.Skills.System.PlayerSkillManager;
import org.example.Lore.Skills.System.SkillGUIListener;
import org.example.Lore.Skills.System.SkillListener;
import org.example.Lore.Skills.System.SkillRegistry;
import org.example.Manager.Achievements.AdvancementListener;
import org.example.Manager.Achievements.AdvancementManager;
import org.example.Manager.Commands.BookCommand;
import org.example.Manager.Commands.ClanCommand;
import org.example.Manager.Commands.EventCommand;
import org.example.Manager.Commands.ExpManager;
import org.example.Manager.Commands.GodsManager;
import org.example.Manager.Commands.HomesGuiCommand;
import org.example.Manager.Commands.ItemGiver;
import org.example.Manager.Commands.SanityCommand;
import org.example.Manager.Commands.SkillCommand;
import org.example.Manager.Commands.SummonCommand;
import org.example.Manager.Commands.ZombieCommand;
import org.example.Manager.Faction.FactionChoice;
import org.example.Manager.Faction.PlayerFactionChecker;
import org.example.Manager.PlayerCraftManager;
import org.example.Manager.PlayerDeathDrop;
import org.example.Manager.ZombieInfection;
import org.example.Mobs.WorldMobs.OverWorld.FireWorm;
import org.example.Mobs.WorldMobs.OverWorld.Gnome;
import org.example.Mobs.WorldMobs.OverWorld.NatureShaman;
import org.example.Mobs.WorldMobs.OverWorld.Rat;
import org.example.Mobs.WorldMobs.OverWorld.SkeletonWarrior;
import org.example.Mobs.WorldMobs.OverWorld.Werewolf;

/**
 * The plugin class is also a Listener, so onEnable registers this same instance to receive its own
 * join and quit handlers.
 */
public class Main extends JavaPlugin implements Listener {
   /**
    * Static handle to the running plugin. It is assigned only at the start of onEnable, so
    * getInstance returns null before the server enables the plugin.
    */
   private static Main Instance;
   /**
    * The weather event manager and the nine event objects below are created only in LoadEvents,
    * the last-but-one step of LoadAll, so their getters return null until that step has run.
    */
   private WeatherEventManager eventManager;
   private MeteorShowerEvent meteorShowerEvent;
   private FreezeEvent freezeEvent;
   private DarknessEvent darknessEvent;
   private BloodyMoonEvent bloodyMoonEvent;
   private DroughtEvent droughtEvent;
   private FrogRainEvent frogRainEvent;
   private NatureSaturationEvent natureSaturationEvent;
   private ExhaustionEvent exhaustionEvent;
   private ProsperityEvent prosperityEvent;
   /**
    * Built directly in onEnable; the sanity system is also registered as a listener there, so the
    * getter and the event handlers share one object.
    */
   private TemperatureSystem temperatureSystem;
   private Sanity sanitySystem;
   private FishingLevelManager fishingSystem;
   private AdvancementManager advancementManager;
   /**
    * Constructed from the plugin's data folder before any item or accessory code is loaded.
    */
   private AccessoryManager accessoryManager;
   /**
    * beltSystem and beltItem are set together in LoadAccessory, where every accessory is
    * registered on this one BeltSystem.
    */
   private BeltSystem beltSystem;
   private BeltItem beltItem;
   /**
    * Assigned in LoadAuraBlocks; onDisable calls unloadAllAuraBlocks on it at shutdown.
    */
   private AuraBlockSystem auraBlockSystem;
   /**
    * The skill manager is shared with the level manager, the skill listeners and the skill
    * command, so all of them work on the same per-player skill data.
    */
   private PlayerSkillManager skillManager;
   private PlayerLevelManager levelManager;
   private ClanPrefab clanPrefab;
   private ClanInviteManager clanInviteManager;
   /**
    * Created in onEnable and saved in onDisable through its save method.
    */
   private ZombieInfection zombieInfection;
   /**
    * One PlayerScoreboard per player UUID. createScoreboard adds entries, removeScoreboard drops
    * them on quit, and the repeating task reads them every 40 ticks.
    */
   private HashMap<UUID, PlayerScoreboard> playerScoreboards = new HashMap();
   PlayerScoreboard playerScoreboard;

   /**
    * Runs the whole startup in a fixed order: managers first, then folders and listeners, then
    * players already online, then LoadAll and LoadCommands, and finally the scoreboard timer.
    */
   public void onEnable() {
      // Set before anything else so that code reaching getInstance during the steps below already
      // sees this plugin.
      Instance = this;
      // Registers this class's onPlayerJoin and onPlayerExit handlers.
      this.getServer().getPluginManager().registerEvents(this, this);
      this.accessoryManager = new AccessoryManager(this.getDataFolder());
      this.skillManager = new PlayerSkillManager(this.getDataFolder());
      // Takes the skill manager built on the previous line, so that manager must exist before this
      // constructor runs.
      this.levelManager = new PlayerLevelManager(this, this.skillManager);
      this.advancementManager = new AdvancementManager();
      this.temperatureSystem = new TemperatureSystem(this);
      this.sanitySystem = new Sanity(this);
      // Auto-save for levels starts immediately after construction, before any player's level is
      // loaded below.
      this.levelManager.startAutoSave();
      this.fishingSystem = new FishingLevelManager(this);
      // Fishing data gets its own auto-save, started right after its manager is built.
      this.fishingSystem.startAutoSave();
      this.zombieInfection = new ZombieInfection(this);
      // mkdirs also creates the plugin's own data folder if it is missing; its boolean result is
      // not checked, and an existing folder is left as it is.
      File folderdata = new File(this.getDataFolder(), "data");
      if (!folderdata.exists()) {
         folderdata.mkdirs();
      }

      File folderconfig = new File(this.getDataFolder(), "config");
      if (!folderconfig.exists()) {
         folderconfig.mkdirs();
      }

      // The clan prefab receives the plugin; the invite manager on the next line is built without
      // arguments.
      this.clanPrefab = new ClanPrefab(this);
      this.clanInviteManager = new ClanInviteManager();
      // Registers the same Sanity object that getSanitySystem returns and that onDisable saves.
      this.getServer().getPluginManager().registerEvents(this.sanitySystem, this);
      this.getServer().getPluginManager().registerEvents(new DiaChanges(this), this);
      this.getServer().getPluginManager().registerEvents(new pvpListener(this), this);
      this.getServer().getPluginManager().registerEvents(new PlayerFactionChecker(), this);
      this.getServer().getPluginManager().registerEvents(new FactionChoice(this, this.levelManager), this);
      this.getServer().getPluginManager().registerEvents(new Levels(this), this);
      this.getServer().getPluginManager().registerEvents(new LevelUp(this), this);
      this.getServer().getPluginManager().registerEvents(new EclipseInteract(this), this);
      this.getServer().getPluginManager().registerEvents(new phantomSpawn(), this);
      this.getServer().getPluginManager().registerEvents(new PlayerDeathDrop(), this);
      // Players already online, as after a plugin reload, never trigger PlayerJoinEvent for this
      // plugin, so their level and fishing data, scoreboard and tab name are set up here instead.
      Iterator playerIterator = Bukkit.getOnlinePlayers().iterator();

      while(playerIterator.hasNext()) {
         Player player = (Player)playerIterator.next();
         // Level data is loaded before createScoreboard and updateTabName, and updateTabName reads
         // that level right after.
         this.levelManager.loadPlayer(player.getUniqueId());
         this.fishingSystem.loadPlayer(player.getUniqueId());
         // Unlike onPlayerJoin, this loop also sets the tab list name for each player it visits.
         this.createScoreboard(player);
         this.updateTabName(player);
      }

      // LoadAll runs after the level, skill and accessory managers exist, because several loaders
      // pass those managers or this plugin into new listeners.
      this.LoadAll();
      this.LoadCommands();
      // A synchronous timer with a 40-tick delay and a 40-tick period. At the normal 20 ticks per
      // second the scoreboards refresh every 2 seconds, starting 2 seconds after enable.
      Bukkit.getScheduler().runTaskTimer(this, this::updateAllScoreboards, 40L, 40L);
      this.getLogger().info("Eclipse has rise up!");
   }

   /**
    * Persists state in a fixed sequence: homes, levels, sanity, aura blocks, fishing and then
    * zombie infection. Quit handlers do not run for players still online at shutdown, so their
    * data is saved here.
    */
   public void onDisable() {
      // HomeStorage is static and was set up by HomeStorage.init inside LoadItems.
      HomeStorage.saveAllHomes();
      this.levelManager.saveAll();
      this.sanitySystem.saveAllData();
      // auraBlockSystem is the object assigned in LoadAuraBlocks during LoadAll.
      this.auraBlockSystem.unloadAllAuraBlocks();
      this.fishingSystem.saveAll();
      this.zombieInfection.save();
      this.getLogger().info("Eclipse has rise down!");
   }

   /**
    * Returns the instance stored at the start of onEnable.
    */
   public static Main getInstance() {
      return Instance;
   }

   public AccessoryManager getAccessoryManager() {
      return this.accessoryManager;
   }

   /**
    * Null until LoadEvents has created the manager.
    */
   public WeatherEventManager getEventManager() {
      return this.eventManager;
   }

   public FreezeEvent getFreezeEvent() {
      return this.freezeEvent;
   }

   /**
    * Returns the drought event object created in LoadEvents.
    */
   public DroughtEvent getDrought() {
      return this.droughtEvent;
   }

   public MeteorShowerEvent getMeteorShowerEvent() {
      return this.meteorShowerEvent;
   }

   public DarknessEvent getDarknessEvent() {
      return this.darknessEvent;
   }

   public BloodyMoonEvent getBloodyMoonEvent() {
      return this.bloodyMoonEvent;
   }

   public FrogRainEvent getFrogRainEvent() {
      return this.frogRainEvent;
   }

   public NatureSaturationEvent getNatureSaturationEvent() {
      return this.natureSaturationEvent;
   }

   public ExhaustionEvent getExhaustionEvent() {
      return this.exhaustionEvent;
   }

   public ProsperityEvent getProsperityEvent() {
      return this.prosperityEvent;
   }

   /**
    * Returns the TemperatureSystem built in onEnable.
    */
   public TemperatureSystem getTemperatureManager() {
      return this.temperatureSystem;
   }

   public Sanity getSanitySystem() {
      return this.sanitySystem;
   }

   public AdvancementManager getAdvancementManager() {
      return this.advancementManager;
   }

   public ClanPrefab getClanPrefab() {
      return this.clanPrefab;
   }

   public ClanInviteManager getClanInviteManager() {
      return this.clanInviteManager;
   }

   public PlayerLevelManager getLevelManager() {
      return this.levelManager;
   }

   public FishingLevelManager getFishingSystem() {
      return this.fishingSystem;
   }

   /**
    * Null until LoadAuraBlocks has run as part of LoadAll.
    */
   public AuraBlockSystem getAuraBlockSystem() {
      return this.auraBlockSystem;
   }

   public PlayerSkillManager getSkillManager() {
      return this.skillManager;
   }

   public ZombieInfection getZombieInfection() {
      return this.zombieInfection;
   }

   /**
    * On each join, the player's level data is loaded before the scoreboard is created, then
    * fishing data is loaded and the root advancement is granted.
    */
   @EventHandler
   public void onPlayerJoin(PlayerJoinEvent event) {
      Player player = event.getPlayer();
      // Joins and the enable-time loop both go through loadPlayer, so a player online at enable
      // passes through the same loading path.
      this.levelManager.loadPlayer(player.getUniqueId());
      // createScoreboard puts a new entry for the UUID, replacing any entry already stored for it.
      this.createScoreboard(player);
      this.fishingSystem.loadPlayer(player.getUniqueId());
      // Granted on every join; the identifier must match one of the advancements registered in
      // LoadAchievements.
      this.getAdvancementManager().grantAdvancement(player, "explorer_root");
      // Clears the invulnerable flag every time a player joins.
      player.setInvulnerable(false);
   }

   /**
    * Saves the leaving player's level data, drops the scoreboard entry so the timer stops updating
    * it, then saves fishing data.
    */
   @EventHandler
   public void onPlayerExit(PlayerQuitEvent event) {
      Player player = event.getPlayer();
      this.levelManager.savePlayer(player.getUniqueId());
      this.removeScoreboard(player.getUniqueId());
      this.fishingSystem.savePlayer(player.getUniqueId());
   }

   /**
    * Calls getLevel on the result of getPlayerLevel without a null check, so the player's level
    * must already be loaded. The comparison is inclusive: with required 5, a level of 5 or 6 gives
    * true and a level of 4 gives false.
    */
   public boolean hasLevel(Player player, int required) {
      PlayerLevel level = this.getLevelManager().getPlayerLevel(player.getUniqueId());
      return level.getLevel() >= required;
   }

   /**
    * The scoreboard is keyed by UUID, so a second call for the same player replaces the stored
    * one.
    */
   public void createScoreboard(Player player) {
      this.playerScoreboards.put(player.getUniqueId(), new PlayerScoreboard(player));
   }

   /**
    * Removing a UUID that has no entry leaves the map unchanged.
    */
   public void removeScoreboard(UUID uuid) {
      this.playerScoreboards.remove(uuid);
   }

   /**
    * Called by the 40-tick timer. Entries that are null are skipped, and every other stored
    * scoreboard gets updateScoreboard.
    */
   public void updateAllScoreboards() {
      Iterator scoreboardIterator = this.playerScoreboards.values().iterator();

      while(scoreboardIterator.hasNext()) {
         PlayerScoreboard sb = (PlayerScoreboard)scoreboardIterator.next();
         if (sb != null) {
            sb.updateScoreboard();
         }
      }

   }

   /**
    * Builds the tab-list name from a green level tag, then the faction colour, then the player's
    * name. Example: level 7 in the LIGHT faction gives a green "[Lv. 7] " followed by the name in
    * aqua.
    */
   public void updateTabName(Player player) {
      // Like hasLevel, this calls getLevel on the result without a null check, so the player's
      // level must be loaded first.
      PlayerLevel level = this.levelManager.getPlayerLevel(player.getUniqueId());
      // The faction comes from the static Levels instance, not from the level manager.
      Levels.Faction faction = Levels.getInstance().getFaction(player);
      String tabName = String.valueOf(ChatColor.GREEN) + "[Lv. " + level.getLevel() + "] " + this.getFactionColor(faction) + player.getName();
      player.setPlayerListName(tabName);
   }

   /**
    * Maps a faction to a chat colour: DEATH dark red, STRANGER yellow, LIGHT aqua. A null faction,
    * NONE and any other value all fall back to white.
    */
   private String getFactionColor(Levels.Faction faction) {
      if (faction == null) {
         return ChatColor.WHITE.toString();
      } else {
         switch(faction) {
         case DEATH:
            return ChatColor.DARK_RED.toString();
         case STRANGER:
            return ChatColor.YELLOW.toString();
         case LIGHT:
            return ChatColor.AQUA.toString();
         case NONE:
            return ChatColor.WHITE.toString();
         default:
            return ChatColor.WHITE.toString();
         }
      }
   }

   /**
    * Registers the skill GUI listener and skill listener with the shared skill manager, then adds
    * each skill object to the static SkillRegistry. Some skill constructors take the plugin and
    * some take no arguments.
    */
   public void LoadSkills() {
      this.getServer().getPluginManager().registerEvents(new SkillGUIListener(this.skillManager), this);
      this.getServer().getPluginManager().registerEvents(new SkillListener(this.skillManager), this);
      SkillRegistry.register(new StrangerSense(this));
      SkillRegistry.register(new SpeedBoost());
      SkillRegistry.register(new StrangerBackTeleport(this));
      SkillRegistry.register(new StrangerHide(this));
      SkillRegistry.register(new UltiHide(this));
      SkillRegistry.register(new SunPray(this));
      SkillRegistry.register(new ThanksPray(this));
      SkillRegistry.register(new Antidote());
      SkillRegistry.register(new SaturationOfLight(this));
      SkillRegistry.register(new DefenceCircle());
      SkillRegistry.register(new BloodTake());
      SkillRegistry.register(new SacrificeScream(this));
      SkillRegistry.register(new AllianceTotem());
      SkillRegistry.register(new BloodySacrifice(this));
      SkillRegistry.register(new Rage(this));
      SkillRegistry.register(new Haste());
      SkillRegistry.register(new KnockWave(this));
      SkillRegistry.register(new Dash(this));
      SkillRegistry.register(new EchoFind(this));
      SkillRegistry.register(new SkillCoin(this));
   }

   /**
    * The custom advancements are registered before the advancement listener, so the listener is
    * active only once they exist.
    */
   public void LoadAchievements() {
      this.advancementManager.registerCustomAdvancements();
      this.getServer().getPluginManager().registerEvents(new AdvancementListener(), this);
      this.getServer().getPluginManager().registerEvents(new PlayerCraftManager(), this);
   }

   /**
    * Runs the loaders in a fixed order: items, books, accessories, food, materials, talismans,
    * aura blocks, mobs, skills, achievements, world events and fishing. The aura-block, event and
    * belt fields are assigned during these steps.
    */
   public void LoadAll() {
      this.LoadItems();
      this.LoadBooks();
      this.LoadAccessory();
      this.LoadFood();
      this.LoadMaterial();
      this.LoadTalisman();
      this.LoadAuraBlocks();
      this.LoadMobs();
      this.LoadSkills();
      this.LoadAchievements();
      this.LoadEvents();
      this.LoadFishing();
   }

   /**
    * Binds each command name to its executor and, for most, a tab completer. getCommand returns
    * null for a name not declared in the plugin's plugin.yml, so every name used here must be
    * declared there.
    */
   private void LoadCommands() {
      this.getCommand("homes").setExecutor(new HomesGuiCommand());
      this.getCommand("sanity").setExecutor(new SanityCommand());
      // The executor and the tab completer for a command are two separately constructed objects of
      // the same class.
      this.getCommand("item").setExecutor(new ItemGiver());
      this.getCommand("item").setTabCompleter(new ItemGiver());
      this.getCommand("book").setExecutor(new BookCommand(this));
      this.getCommand("book").setTabCompleter(new BookCommand(this));
      this.getCommand("gods").setExecutor(new GodsManager(this));
      this.getCommand("gods").setTabCompleter(new GodsManager(this));
      // The "faction" command is handled by ExpManager for both execution and completion.
      this.getCommand("faction").setExecutor(new ExpManager());
      this.getCommand("faction").setTabCompleter(new ExpManager());
      this.getCommand("event").setExecutor(new EventCommand());
      this.getCommand("event").setTabCompleter(new EventCommand());
      this.getCommand("clan").setExecutor(new ClanCommand(this));
      this.getCommand("clan").setTabCompleter(new ClanCommand(this));
      this.getCommand("summon").setExecutor(new SummonCommand());
      this.getCommand("summon").setTabCompleter(new SummonCommand());
      // The skill command receives the same skill manager the skill listeners use.
      this.getCommand("skill").setExecutor(new SkillCommand(this.skillManager));
      this.getCommand("skill").setTabCompleter(new SkillCommand(this.skillManager));
      // The "zombie" command gets an executor only, with no tab completer.
      this.getCommand("zombie").setExecutor(new ZombieCommand());
   }

   /**
    * Each item class is registered as a listener instance, and its recipe is then added through a
    * static method taking the plugin.
    */
   private void LoadItems() {
      this.getServer().getPluginManager().registerEvents(new Wooden_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Stone_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Iron_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Gold_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Diamond_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Netherite_TwoHanded(this), this);
      this.getServer().getPluginManager().registerEvents(new Stone_Knife(this), this);
      this.getServer().getPluginManager().registerEvents(new Iron_Knife(this), this);
      this.getServer().getPluginManager().registerEvents(new Gold_Knife(this), this);
      this.getServer().getPluginManager().registerEvents(new Diamond_Knife(this), this);
      this.getServer().getPluginManager().registerEvents(new Netherite_Knife(this), this);
      // Recipes are registered for the wooden to diamond two-handed weapons and the stone to
      // diamond knives.
      Wooden_TwoHanded.WoodenTwoHRecipe(this);
      Stone_TwoHanded.StoneTwoHRecipe(this);
      Iron_TwoHanded.IronTwoHRecipe(this);
      Gold_TwoHanded.GoldTwoHRecipe(this);
      Diamond_TwoHanded.DiamondTwoHRecipe(this);
      Stone_Knife.StoneKnifeRecipe(this);
      Iron_Knife.IronKnifeRecipe(this);
      Gold_Knife.GoldKnifeRecipe(this);
      Diamond_Knife.DiamondKnifeRecipe(this);
      this.getServer().getPluginManager().registerEvents(new BattleAxe(this), this);
      this.getServer().getPluginManager().registerEvents(new LightingBow(this), this);
      this.getServer().getPluginManager().registerEvents(new RitualDagger(this), this);
      this.getServer().getPluginManager().registerEvents(new SpeedSpear(this), this);
      // Each faction weapon's recipe follows the registration of its listener.
      BattleAxe.BattleAxeRecipe(this);
      LightingBow.LightBowRecipe(this);
      RitualDagger.Dagger(this);
      SpeedSpear.SpeedSpearRecipe(this);
      this.getServer().getPluginManager().registerEvents(new UnstableAxe(this), this);
      this.getServer().getPluginManager().registerEvents(new UnstableSword(this), this);
      this.getServer().getPluginManager().registerEvents(new UnstableBow(this), this);
      UnstableAxe.UnstableAxeRecipe(this);
      UnstableSword.UnstableSwordRecipe(this);
      UnstableBow.UnstableBowRecipe(this);
      // These two boss-drop weapons get listeners only, with no recipe call here.
      this.getServer().getPluginManager().registerEvents(new NekrScyth(this), this);
      this.getServer().getPluginManager().registerEvents(new NatureBow(this), this);
      this.getServer().getPluginManager().registerEvents(new GlitchSet(), this);
      GlitchSet.GlitchHelmetRecipe(this);
      GlitchSet.GlitchChestplateRecipe(this);
      GlitchSet.GlitchLeggingsRecipe(this);
      GlitchSet.GlitchBootsRecipe(this);
      this.getServer().getPluginManager().registerEvents(new NightSet(), this);
      this.getServer().getPluginManager().registerEvents(new BetterNightSet(), this);
      // The elytra is set up through a static call, with no listener registered here.
      Elytra.createElytra(this);
      // The backpack listener receives the level manager in addition to the plugin.
      this.getServer().getPluginManager().registerEvents(new Backpack(this, this.levelManager), this);
      Backpack.StrangerBackpackRecipe(this);
      this.getServer().getPluginManager().registerEvents(new Books(), this);
      this.getServer().getPluginManager().registerEvents(new expBottles(), this);
      this.getServer().getPluginManager().registerEvents(new TimeSphere(), this);
      this.getServer().getPluginManager().registerEvents(new WeatherSouls(), this);
      expBottles.createEmptyBottleRecipe(this);
      TimeSphere.registerRecipes(this);
      GrowingStick.GrowStickCraft(this);
      this.getServer().getPluginManager().registerEvents(new PossessingStaff(this), this);
      this.getServer().getPluginManager().registerEvents(new UnstableBlueprint(this), this);
      this.getServer().getPluginManager().registerEvents(new SkillBlueprints(), this);
      this.getServer().getPluginManager().registerEvents(new SpawnMirror(this), this);
      SpawnMirror.MirrorRecipe(this);
      // Initialises the static home storage before the home-related listeners and crystal recipes
      // below; onDisable later calls HomeStorage.saveAllHomes.
      HomeStorage.init(this);
      this.getServer().getPluginManager().registerEvents(new HomesGUI(), this);
      this.getServer().getPluginManager().registerEvents(new BindingCrystal(this), this);
      this.getServer().getPluginManager().registerEvents(new Destroyer(), this);
      this.getServer().getPluginManager().registerEvents(new ReturnCrystal(this), this);
      // BindingCrystal supplies two recipes, one through BindCrystal and one through
      // DestroyCrystal.
      BindingCrystal.BindCrystal(this);
      BindingCrystal.DestroyCrystal(this);
      Destroyer.DetectorCrystal(this);
      ReturnCrystal.ReturnCrystalRecipe(this);
   }

   /**
    * Registers the page listeners and the enchantment-book listeners. Among these, only
    * EclipseFever and Vampire also get a recipe here.
    */
   private void LoadBooks() {
      this.getServer().getPluginManager().registerEvents(new sunFever(), this);
      this.getServer().getPluginManager().registerEvents(new vampirePages(), this);
      this.getServer().getPluginManager().registerEvents(new AreaSplit(this), this);
      this.getServer().getPluginManager().registerEvents(new EclipseFever(this), this);
      EclipseFever.EclipseFeverRecipe(this);
      this.getServer().getPluginManager().registerEvents(new LeafsProtection(this), this);
      this.getServer().getPluginManager().registerEvents(new LightingArrows(this), this);
      this.getServer().getPluginManager().registerEvents(new LightPower(this), this);
      this.getServer().getPluginManager().registerEvents(new NightPower(this), this);
      this.getServer().getPluginManager().registerEvents(new Vampire(this), this);
      Vampire.VampireBookRecipe(this);
      this.getServer().getPluginManager().registerEvents(new SkillEnchant(this), this);
   }

   /**
    * Registers the food and consumption listeners, then adds the food and ingredient recipes
    * through static methods.
    */
   private void LoadFood() {
      this.getServer().getPluginManager().registerEvents(new BloodConsuming(), this);
      this.getServer().getPluginManager().registerEvents(new MeatSystem(this), this);
      this.getServer().getPluginManager().registerEvents(new EatingSpecialFood(), this);
      this.getServer().getPluginManager().registerEvents(new ConsumeListener(), this);
      this.getServer().getPluginManager().registerEvents(new NetherWartConsume(), this);
      NetherWartConsume.SugarNetherWartRecipe(this);
      Honey_Food.HoneyPieRecipe(this);
      Honey_Food.HoneyWafflesRecipe(this);
      Honey_Food.HoneyChipsRecipe(this);
      Milk_Food.AppleMilkshakeRecipe(this);
      Milk_Food.BerryMilkshakeRecipe(this);
      Milk_Food.GAppleMilkshakeRecipe(this);
      Milk_Food.MilkAirBunRecipe(this);
      Watermelon_Food.icedWatermelonRecipe(this);
      Egg_Food.ScrambledEggsRecipe(this);
      Ingredients.DoughRecipe(this);
   }

   /**
    * Registers the soul listener and the material recipes. DiaChanges also gets its listener from
    * onEnable, and here only its diamond recipe is added.
    */
   private void LoadMaterial() {
      this.getServer().getPluginManager().registerEvents(new SoulsGetting(), this);
      Blood.HotBloodRecipe(this);
      Blood.HolyBloodRecipe(this);
      OtherMaterials.FlaskRecipe(this);
      OtherMaterials.BloodFlaskRecipe(this);
      OtherMaterials.CoreOfFlightRecipe(this);
      DiaChanges.registerDiamondRecipe(this);
      EmptyRings.IronRingRecipe(this);
      EmptyRings.GoldRingRecipe(this);
      EmptyRings.DiamondRingRecipe(this);
      EmptyAmulets.IronAmuletRecipe(this);
      EmptyAmulets.GoldAmuletRecipe(this);
      EmptyAmulets.DiamondAmuletRecipe(this);
      AshMaterial.AshBoundSoulRecipe(this);
      // The netherite listener is registered before its createNetherite setup call.
      this.getServer().getPluginManager().registerEvents(new NetheriteChanges(), this);
      NetheriteChanges.createNetherite(this);
   }

   /**
    * Each talisman is registered as a listener first, and its recipe is added after all four are
    * registered.
    */
   private void LoadTalisman() {
      this.getServer().getPluginManager().registerEvents(new BloodyTalisman(), this);
      this.getServer().getPluginManager().registerEvents(new DawnTalisman(), this);
      this.getServer().getPluginManager().registerEvents(new GlitchingTalisman(), this);
      this.getServer().getPluginManager().registerEvents(new WandererTalisman(), this);
      BloodyTalisman.BloodyTalismanRecipe(this);
      DawnTalisman.DawnTalismanRecipe(this);
      GlitchingTalisman.artifactRecipe(this);
      WandererTalisman.TeleportTalismanRecipe(this);
   }

   /**
    * Builds the one BeltItem and BeltSystem. Every accessory below is registered on this
    * BeltSystem and shares this one BeltItem.
    */
   private void LoadAccessory() {
      // beltItem is created first because the BeltSystem constructor and every accessory
      // constructor below take it.
      this.beltItem = new BeltItem(this);
      this.beltSystem = new BeltSystem(this, this.beltItem);
      WerewolfClaw werewolfClaw = new WerewolfClaw(this, this.beltItem);
      // Each accessory is constructed with the plugin and the shared BeltItem, then handed to
      // beltSystem.registerAccessory.
      this.beltSystem.registerAccessory(werewolfClaw);
      LightRegeneration lightRegeneration = new LightRegeneration(this, this.beltItem);
      this.beltSystem.registerAccessory(lightRegeneration);
      HungerBelt hungerBelt = new HungerBelt(this, this.beltItem);
      this.beltSystem.registerAccessory(hungerBelt);
      FlameOfSacrifice flameOfSacrifice = new FlameOfSacrifice(this, this.beltItem);
      this.beltSystem.registerAccessory(flameOfSacrifice);
      FallingResist fallingResist = new FallingResist(this, this.beltItem);
      // Among the accessories here, only FallingResist is also registered directly with the plugin
      // manager as a listener.
      this.getServer().getPluginManager().registerEvents(fallingResist, this);
      this.beltSystem.registerAccessory(fallingResist);
      EntDefender entDefender = new EntDefender(this, this.beltItem);
      this.beltSystem.registerAccessory(entDefender);
      RatDefender ratDefender = new RatDefender(this, this.beltItem);
      this.beltSystem.registerAccessory(ratDefender);
      StrangerBuff strangerBuff = new StrangerBuff(this, this.beltItem);
      this.beltSystem.registerAccessory(strangerBuff);
      NatureRing natureRing = new NatureRing(this, this.beltItem);
      this.beltSystem.registerAccessory(natureRing);
      CoolingAmulet coolingAmulet = new CoolingAmulet(this, this.beltItem);
      this.beltSystem.registerAccessory(coolingAmulet);
      SandBoots sandBoots = new SandBoots(this, this.beltItem);
      this.beltSystem.registerAccessory(sandBoots);
      HeatingAmulet heatingAmulet = new HeatingAmulet(this, this.beltItem);
      this.beltSystem.registerAccessory(heatingAmulet);
      FireResist fireResist = new FireResist(this, this.beltItem);
      this.beltSystem.registerAccessory(fireResist);
      StoneAmulet stoneAmulet = new StoneAmulet(this, this.beltItem);
      this.beltSystem.registerAccessory(stoneAmulet);
      NightVisionGoogles nightVisionGoogles = new NightVisionGoogles(this, this.beltItem);
      this.beltSystem.registerAccessory(nightVisionGoogles);
      DiaAim diaAim = new DiaAim(this, this.beltItem);
      this.beltSystem.registerAccessory(diaAim);

      SpeedBoots speedBoots = new SpeedBoots(this, beltItem);
      beltSystem.registerAccessory(speedBoots);
      CalmingAmulet calmingAmulet = new CalmingAmulet(this, beltItem);
      beltSystem.registerAccessory(calmingAmulet);



      TemperatureAmulet temperatureAmulet = new TemperatureAmulet(this, beltItem);
      beltSystem.registerAccessory(temperatureAmulet);
      // The three mounts are registered on the belt like the other accessories; the skeleton and
      // zombie horse mounts also add recipes right after registration.
      HorseMount horseMount = new HorseMount(this, this.beltItem);
      this.beltSystem.registerAccessory(horseMount);
      SkeletonHorseMount skeletonHorseMount = new SkeletonHorseMount(this, this.beltItem);
      this.beltSystem.registerAccessory(skeletonHorseMount);
      SkeletonHorseMount.registerRecipe(this);
      ZombieHorseMount zombieHorseMount = new ZombieHorseMount(this, this.beltItem);
      this.beltSystem.registerAccessory(zombieHorseMount);
      ZombieHorseMount.registerRecipe(this);
      // The mount whistle is a separate listener with its own wooden whistle recipe.
      this.getServer().getPluginManager().registerEvents(new MountWhistle(), this);
      MountWhistle.WoodenWhistleRecipe(this);
      // Accessory recipes are added only after all accessories have been registered on the belt
      // system.
      FireResist.FireResistRecipe(this);
      HeatingAmulet.HeatingAmuletRecipe(this);
      CoolingAmulet.CoolingAmuletRecipe(this);
      NatureRing.NatureRing(this);
      FallingResist.registerRecipe(this);
      FlameOfSacrifice.registerRecipe(this);
      HungerBelt.registerRecipe(this);
      LightRegeneration.RegenStoneRecipe(this);
      NightVisionGoogles.NightVisionGooglesRecipe(this);
      DiaAim.DiaAimRecipe(this);
      StoneAmulet.StoneAmuletRecipe(this);
      SpeedBoots.SpeedBootsRecipe(this);
      CalmingAmulet.CalmingAmuletRecipe(this);
      TemperatureAmulet.TemperatureAmuletRecipe(this);

      // The belt's own recipe is registered last.
      BeltItem.BeltRecipe(this);
   }

   /**
    * Creates the aura block system stored in the field, registers its listener and adds its
    * crafting recipe.
    */
   private void LoadAuraBlocks() {
      this.auraBlockSystem = new AuraBlockSystem();
      this.getServer().getPluginManager().registerEvents(new AuraBlockListener(), this);
      AuraBlockCrafts.registerRecipe(this);
   }

   /**
    * Registers the mob drop and heart listeners, adds three heart recipes from each heart class,
    * and then registers the listeners for the custom world mobs and sanity mobs.
    */
   private void LoadMobs() {
      this.getServer().getPluginManager().registerEvents(new MobDrops(), this);
      this.getServer().getPluginManager().registerEvents(new HeartsMiniBoss(), this);
      this.getServer().getPluginManager().registerEvents(new HeartsPossessedBoss(), this);
      // HeartsMiniBoss and HeartsPossessedBoss each supply methods named entHeart, phantomHeart
      // and nekromantHeart, called here one after another.
      HeartsMiniBoss.entHeart(this);
      HeartsMiniBoss.phantomHeart(this);
      HeartsMiniBoss.nekromantHeart(this);
      HeartsPossessedBoss.entHeart(this);
      HeartsPossessedBoss.phantomHeart(this);
      HeartsPossessedBoss.nekromantHeart(this);
      this.getServer().getPluginManager().registerEvents(new Werewolf(this), this);
      this.getServer().getPluginManager().registerEvents(new FireWorm(this), this);
      this.getServer().getPluginManager().registerEvents(new NatureShaman(this), this);
      this.getServer().getPluginManager().registerEvents(new Rat(this), this);
      this.getServer().getPluginManager().registerEvents(new SkeletonWarrior(this), this);
      this.getServer().getPluginManager().registerEvents(new Gnome(), this);
      this.getServer().getPluginManager().registerEvents(new SanityMobs(), this);
   }

   /**
    * Stores the weather event manager and the nine event objects in their fields, where the
    * getters above expose them to other code.
    */
   private void LoadEvents() {
      // The manager is created before the individual events, each of which is constructed with the
      // plugin.
      this.eventManager = new WeatherEventManager(this);
      this.freezeEvent = new FreezeEvent(this);
      this.droughtEvent = new DroughtEvent(this);
      this.meteorShowerEvent = new MeteorShowerEvent(this);
      this.darknessEvent = new DarknessEvent(this);
      this.bloodyMoonEvent = new BloodyMoonEvent(this);
      this.frogRainEvent = new FrogRainEvent(this);
      this.natureSaturationEvent = new NatureSaturationEvent(this);
      this.exhaustionEvent = new ExhaustionEvent(this);
      this.prosperityEvent = new ProsperityEvent(this);


      // The summon and weather effect listeners are registered after all the event objects exist.
      getServer().getPluginManager().registerEvents(new SummonEvent(), this);
      getServer().getPluginManager().registerEvents(new WeatherEffectListener(), this);
      // The instance is not kept: its night checker is started here.
      new WeatherEventSummon(this).startTimeChecker();
   }

   /**
    * Registers the fishing listener; fishing level data is handled separately by the
    * FishingLevelManager built in onEnable.
    */
   private void LoadFishing() {
      this.getServer().getPluginManager().registerEvents(new FishingListener(), this);
   }
}
