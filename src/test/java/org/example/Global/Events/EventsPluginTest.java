package org.example.Global.Events;

import java.io.File;
import java.time.Instant;

import org.bukkit.configuration.file.YamlConfiguration;
import org.example.PluginTest;

/**
 * The hourly event checker may start a random world event on the first tick. These tests restart the server with a
 * saved start time of now (the six-hour cooldown), so no event starts unless the test starts it.
 */
public abstract class EventsPluginTest extends PluginTest {

    protected void startWithoutRandomEvents() throws Exception {
        console.stop();
        File config = new File(runDir, "plugins/Eclipse/config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        yaml.set("last-event-time", Instant.now().toString());
        yaml.save(config);
        restart();
    }

}
