package standin;

// Stand-in for the server API: a boss bar registered under a key (Bukkit.createBossBar(key, ...)).

import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.KeyedBossBar;

public class BossBarKeyed extends BossBarImpl implements KeyedBossBar {
    private final NamespacedKey key;

    public BossBarKeyed(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) {
        super(title, color, style, flags);
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
