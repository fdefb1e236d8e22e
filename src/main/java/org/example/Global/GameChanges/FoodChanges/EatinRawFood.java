/*
 * Gives a chance of bad effects when a player eats a raw meat listed in rawmeateffects.yml. On
 * construction it copies the bundled default file if none exists, parses each material entry into
 * potion effects and registers itself as a listener. On each consume event it looks up the eaten
 * material and, 70% of the time, applies all its effects.
 */
package org.example.Global.GameChanges.FoodChanges;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EatinRawFood implements Listener {
    private final Plugin plugin;
    private File configFile;
    private YamlConfiguration config;
    /**
     * Built by loadEffectsFromConfig and read by onPlayerEat; it stays empty if the config section
     * is absent.
     */
    private Map<Material, List<PotionEffect>> meatEffects;
    private final double EFFECT_CHANCE = 0.70;

    public EatinRawFood(Plugin plugin) {
        this.plugin = plugin;
        loadConfig();
        loadEffectsFromConfig();

        // The constructor registers the listener itself, so registering it again elsewhere would
        // run the handler twice per event.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "rawmeateffects.yml");

        // The bundled copy is written only when the file is absent, so server edits are kept.
        if (!configFile.exists()) {plugin.saveResource("rawmeateffects.yml", false);}
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    private void loadEffectsFromConfig() {
        meatEffects = new HashMap<>();
        if (!this.config.isConfigurationSection("raw_meat_effects")){return;}

        for (String key : this.config.getConfigurationSection("raw_meat_effects").getKeys(false)) {
            Material mat;
            try {
                // Keys must be exact Material enum names such as BEEF. Any other key is logged and
                // skipped.
                mat = Material.valueOf(key);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown material in rawmeateffects.yml: " + key);
                continue;
            }
            // Each material maps to a list of entries with effect, duration and amplifier fields.
            List<Map<?, ?>> effectsList = this.config.getMapList("raw_meat_effects." + key);
            List<PotionEffect> effects = new ArrayList<>();

            for (Map<?, ?> map : effectsList) {
                String effectName = map.get("effect").toString();
                // Duration and amplifier are cast straight to Integer, so they must be whole
                // numbers in the YAML.
                int duration = (Integer)map.get("duration");
                int amplifier = (Integer)map.get("amplifier");

                PotionEffectType type = PotionEffectType.getByName(effectName.toUpperCase());
                if (type == null) {
                    plugin.getLogger().warning("Unknown potion effect in rawmeateffects.yml: " + effectName);
                    continue;
                }


                // Duration is in seconds and converted to ticks; for example, 10 becomes 200
                // ticks.
                effects.add(new PotionEffect(type, duration * 20, amplifier));
            }
            // A material whose entries were all rejected maps to an empty list, so eating it only
            // shows the message.
            meatEffects.put(mat, effects);
        }
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (item == null) return;
        Material mat = item.getType();
        if (!meatEffects.containsKey(mat)) return;

        Player player = event.getPlayer();
        // The effects apply when the roll is at most 0.70.
        if (Math.random() <= EFFECT_CHANCE) {
            for (PotionEffect eff : meatEffects.get(mat)) {
                player.addPotionEffect(eff);
                // The message sits inside the loop and is sent once per applied effect.
                player.sendMessage("§eСырая пища не полезна для желудка...");
            }
        } else {
            player.sendMessage("§eСырая пища не полезна для желудка...");
        }
    }
}
