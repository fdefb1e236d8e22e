package org.bukkit.entity;

// Stand-in for the server API: Player, a connected player (a living entity that is also a command sender).

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer, AnimalTamer {
    /** The chat-component side of the player (bungeecord-chat messages). */
    interface Spigot {
        void sendMessage(ChatMessageType type, BaseComponent... components);
    }

    Spigot spigot();

    void sendActionBar(String text);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void setOp(boolean op);

    String getDisplayName();

    /** The item in the main hand. */
    ItemStack getItemInHand();

    /** Opens the inventory on top, closing the one open before. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view; the player's own inventory when nothing else is open. */
    InventoryView getOpenInventory();

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);

    /** Adds experience points, levelling up as they fill each level. */
    void giveExp(int amount);

    int getFoodLevel();

    void setFoodLevel(int food);

    float getSaturation();

    void setSaturation(float saturation);

    int getStatistic(Statistic statistic);

    int getStatistic(Statistic statistic, EntityType type);

    void setStatistic(Statistic statistic, int value);

    GameMode getGameMode();


    boolean isSneaking();

    void setSneaking(boolean sneaking);

    boolean isGliding();

    boolean discoverRecipe(NamespacedKey recipe);

    boolean hasDiscoveredRecipe(NamespacedKey recipe);

    AdvancementProgress getAdvancementProgress(Advancement advancement);

    String getPlayerListName();

    void setPlayerListName(String name);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    <T extends Projectile> T launchProjectile(Class<? extends T> type);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
                       double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                           double offsetZ, double extra, T data);
}
