/*
 * Reports fishing catches to the player and shows a draining boss bar for fishing XP gains. Catch
 * handling sends a chat message with the caught item's type and amount. showXpGainBar is called
 * from elsewhere: it creates a bar for one player, logs the gain and shrinks the bar with a
 * repeating main-thread task.
 */
package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Fishing;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

/**
 * Сообщает игроку о пойманном при рыбалке предмете и умеет показывать
 * полоску полученного рыбацкого опыта "+XP рыбак-XP".
 */
public class FishingListener implements Listener {

    @EventHandler
    private void onFishing(PlayerFishEvent event) {
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;

        // Any caught entity that is not an item entity is ignored.
        if (!(event.getCaught() instanceof Item caught)) return;
        Player player = event.getPlayer();

        ItemStack fish = caught.getItemStack();
        player.sendMessage(ChatColor.GREEN + "Отладка: вы поймали " + fish.getType() + " x" + fish.getAmount());
    }

    public void showXpGainBar(Player player, int xp) {
        String title = ChatColor.GREEN + "+" + xp + " рыбак-XP";
        BossBar xpBar = Bukkit.createBossBar(title, BarColor.GREEN, BarStyle.SOLID, new BarFlag[0]);
        xpBar.setProgress(1.0); // Полоска будет "сокращаться" плавно
        xpBar.addPlayer(player);

        // Добавим лог в консоль
        Main.getInstance().getLogger().info(player.getName() + " получил " + xp + " рыбак-опыта.");

        new BukkitRunnable() {
            double progress = 1.0;

            @Override
            public void run() {
                // Each run lowers progress by 0.05 every 2 ticks, so a full bar empties after
                // about 20 runs, roughly two seconds. The bar is then removed from its players and
                // the task cancels itself. Math.max keeps the value inside the 0..1 range that
                // boss bars accept.
                progress -= 0.05;
                if (progress <= 0.0) {
                    xpBar.removeAll();
                    cancel();
                } else {
                    xpBar.setProgress(Math.max(0.0, progress));
                }
            }
        }.runTaskTimer(Main.getInstance(), 0L, 2L); // каждые 2 тика = 0.1 сек
    }
}
