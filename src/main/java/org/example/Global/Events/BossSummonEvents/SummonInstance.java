/*
 * Spawns each boss or mini-boss type at a given location and registers the new mob object as a
 * Bukkit listener, so that the mob's own event handlers take effect. The constructor stores itself
 * in a static field. getSummonInstance therefore returns the most recently built instance, or null
 * before any has been built.
 */
package org.example.Global.Events.BossSummonEvents;

import org.bukkit.Location;
import org.example.Main;
import org.example.Mobs.Boss.BuffedMini.PossessedEnt;
import org.example.Mobs.Boss.BuffedMini.PossessedNekromant;
import org.example.Mobs.Boss.BuffedMini.PossessedPhantom;
import org.example.Mobs.Boss.Possessed;
import org.example.Mobs.Boss.Unstable;
import org.example.Mobs.Boss.WakedUpWarden;
import org.example.Mobs.MiniBoss.Ent;
import org.example.Mobs.MiniBoss.Nekromant;
import org.example.Mobs.MiniBoss.NightmarePhantom;
import org.example.Mobs.MiniBoss.RatKing;

public class SummonInstance {
    /**
     * Passed to every mob constructor and used to reach the server's plugin manager for
     * registration.
     */
    final Main plugin;
    private static SummonInstance instance;

    public SummonInstance(Main plugin) {
        this.plugin =plugin;
        instance = this;
    }

    public static SummonInstance getSummonInstance() {
        return instance;
    }
    /**
     * Every summon method follows the same two steps: the mob's constructor receives the location
     * and plugin, then registerEvents hooks the mob into the plugin manager. Each mob type must
     * implement Listener for that call to compile.
     */
    public void summonEnt(Location location){
        Ent ent = new Ent(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonNightmarePhantom(Location location){
        NightmarePhantom ent = new NightmarePhantom(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonNekromant(Location location){
        Nekromant ent = new Nekromant(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonRatKing(Location location){
        RatKing ent = new RatKing(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    /**
     * The boss-package types Unstable, WakedUpWarden and Possessed go through the same two steps
     * as the mini-bosses.
     */
    public void summonUnstable(Location location){
        Unstable ent = new Unstable(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonPossessedEnt(Location location){
        PossessedEnt ent = new PossessedEnt(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }

    public void summonPossessedPhantom(Location location){
        PossessedPhantom ent = new PossessedPhantom(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonPossessedNekromant(Location location){
        PossessedNekromant ent = new PossessedNekromant(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonWakedUp(Location location){
        WakedUpWarden ent = new WakedUpWarden(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
    public void summonPossessed(Location location){
        Possessed ent = new Possessed(location,plugin);
        plugin.getServer().getPluginManager().registerEvents(ent,plugin);
    }
}
