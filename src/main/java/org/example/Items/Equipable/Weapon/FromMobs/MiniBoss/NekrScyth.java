/*
 * Runs a custom scythe weapon as a Bukkit listener: createScythe builds an iron hoe tagged in its
 * persistent data, and isScythe checks that tag, which each handler uses to decide whether to act.
 * While a player holds the scythe, moving spawns one invulnerable skeleton companion per player,
 * tracked in activeSkeletons and removed when the player moves without the scythe or quits. The
 * companion is aimed at players its owner hits and cannot damage its owner. Holding sneak for ten
 * seconds with the scythe fills a boss bar and then summons a Nekromant, limited to once per
 * twelve hours per player by a timestamp saved in the plugin config.
 */
package org.example.Items.Equipable.Weapon.FromMobs.MiniBoss;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;
import org.example.Mobs.MiniBoss.Nekromant;

public class NekrScyth implements Listener {

    private final Main plugin;
    private final NamespacedKey scytheKey;
    /**
     * Evaluates to 12 * 60 * 60 = 43,200 seconds times 1000 = 43,200,000 ms, compared in
     * summonNecromancer against the time since the stored timestamp.
     */
    private final long COOLDOWN_MS = 12 * 60 * 60 * 1000L; // 12 часов в миллисекундах

    public NekrScyth(Main plugin) {
        this.plugin = plugin;
        // isScythe only tests that this key is present with INTEGER type, so the stored value 1
        // itself is never checked.
        this.scytheKey = new NamespacedKey(plugin, "necromancer_scythe");
    }

    public ItemStack createScythe() {
        ItemStack scythe = new ItemStack(Material.IRON_HOE);
        ItemMeta meta = scythe.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Коса Некроманта");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Холодный пар обвивает ваши ладони.",
                ChatColor.GOLD + "Оружие."
        ));
        // Clears any attack damage modifiers already on the meta, so only the modifier added below
        // applies to that attribute.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE); // удалим дефолтный, чтобы задать свой
        // ADD_NUMBER adds a flat 5.0 to attack damage; each call makes fresh random UUIDs, so
        // every created scythe has distinct modifier ids.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                5.0,
                AttributeModifier.Operation.ADD_NUMBER
        );

        AttributeModifier extraModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                2.0,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, extraModifier);
        // Without this tag the item is a plain hoe to every handler in this listener.
        meta.getPersistentDataContainer().set(scytheKey, PersistentDataType.INTEGER, 1);
        scythe.setItemMeta(meta);
        return scythe;
    }

    public boolean isScythe(ItemStack item) {
        // A null stack or one without meta, such as an empty hand, is never a scythe.
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().has(scytheKey, PersistentDataType.INTEGER);
    }

    /**
     * activeSkeletons holds at most one companion per owner UUID; skeletonTargets maps an owner
     * UUID to the UUID of the last player their companion was sent after.
     */
    private final Map<UUID, Skeleton> activeSkeletons = new HashMap<>();
    private final Map<UUID, UUID> skeletonTargets = new HashMap<>();

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {

        // Если урон нанес игрок косой
        if (event.getDamager() instanceof Player player) {
            if (!isScythe(player.getInventory().getItemInMainHand())) return;
            // A 20% chance per hit heals one health point, capped at max health; at 19.5 of 20 the
            // result is 20, not 20.5.
            if (Math.random() < 0.2) {
                double newHealth = Math.min(player.getHealth() + 1.0, player.getMaxHealth());
                player.setHealth(newHealth);
                player.spawnParticle(Particle.HEART, player.getLocation().add(0, 1, 0), 3);
            }

            // если попали по игроку, назначаем цель скелету
            if (event.getEntity() instanceof Player target) {
                UUID playerId = player.getUniqueId();
                // The target changes only when a player is hit and the attacker already has a
                // companion.
                if (activeSkeletons.containsKey(playerId)) {
                    Skeleton skeleton = activeSkeletons.get(playerId);
                    skeleton.setTarget(target);
                    skeletonTargets.put(playerId, target.getUniqueId());
                }
            }
        }
    }

    /**
     * Handles the same event type as onEntityDamage and cancels damage from a skeleton whose
     * "owner" metadata equals the victim's UUID string; skeletons without that metadata are
     * unaffected.
     */
    @EventHandler
    public void onSkeletonAttackOwner(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Skeleton skeleton) {
            if (event.getEntity() instanceof Player player) {
                if (!skeleton.hasMetadata("owner")) return;
                String ownerId = skeleton.getMetadata("owner").get(0).asString();
                if (player.getUniqueId().toString().equals(ownerId)) {
                    event.setCancelled(true);
                }
            }
        }
    }

    // При смерти скелета сбрасываем цель
    @EventHandler
    public void onSkeletonDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Skeleton skeleton) {
            // Dropping both map entries lets the owner's next move with the scythe spawn a fresh
            // companion.
            if (!skeleton.hasMetadata("owner")) return;
            String ownerId = skeleton.getMetadata("owner").get(0).asString();
            UUID ownerUUID = UUID.fromString(ownerId);
            activeSkeletons.remove(ownerUUID);
            skeletonTargets.remove(ownerUUID);
        }
    }

    @EventHandler
    public void onPlayerTick(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        ItemStack held = player.getInventory().getItemInMainHand();

        if (isScythe(held)) {
            if (!activeSkeletons.containsKey(uuid)) {
                Skeleton skeleton = (Skeleton) player.getWorld().spawnEntity(player.getLocation().add(1, 0, 1), EntityType.SKELETON);
                skeleton.setAI(true);
                skeleton.setInvisible(false);
                // Invulnerable, persistent and not removed when far away, so normal damage and
                // distance despawning do not end it.
                skeleton.setInvulnerable(true);
                skeleton.setSilent(true);
                skeleton.setCustomName(ChatColor.GRAY + "Прислужник " + ChatColor.GRAY + player.getName());
                skeleton.setCustomNameVisible(true);
                skeleton.setCollidable(false);
                skeleton.setPersistent(true);
                skeleton.setRemoveWhenFarAway(false);
                skeleton.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
                skeleton.getEquipment().setHelmet(new ItemStack(Material.CHAINMAIL_HELMET));
                skeleton.getEquipment().setChestplate(null);
                skeleton.getEquipment().setLeggings(null);
                skeleton.getEquipment().setBoots(null);
                // This metadata links the skeleton back to its owner for onSkeletonAttackOwner and
                // onSkeletonDeath.
                skeleton.setMetadata("owner", new FixedMetadataValue(plugin, uuid.toString()));
                activeSkeletons.put(uuid, skeleton);
            }
        } else {
            // Moving without the scythe removes the companion; the skeletonTargets entry is left
            // in place.
            if (activeSkeletons.containsKey(uuid)) {
                activeSkeletons.get(uuid).remove();
                activeSkeletons.remove(uuid);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Map.remove returns the companion, or null if the player had none.
        Skeleton skeleton = activeSkeletons.remove(uuid);
        if (skeleton != null) {
            skeleton.remove();
        }
        skeletonTargets.remove(uuid);
    }

    /**
     * shiftStart holds the sneak start time in ms; bossBars holds each player's current bar, which
     * also tells a running timer whether it is still the current one.
     */
    private final Map<UUID, Long> shiftStart = new HashMap<>();
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (!isScythe(player.getInventory().getItemInMainHand())) return;

        if (event.isSneaking()) {
            shiftStart.put(player.getUniqueId(), System.currentTimeMillis());

            // Boss bar создается и привязывается
            BossBar bar = Bukkit.createBossBar(ChatColor.DARK_PURPLE + "Призыв Некроманта...", BarColor.PURPLE, BarStyle.SOLID);
            bar.setProgress(0.0);
            bar.addPlayer(player);
            bossBars.put(player.getUniqueId(), bar);

            // Таймер-обновление progress bar, и проверка, каждые 2 тика (0.1с)
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                // A later sneak put a different bar in the map, or release removed it, so this
                // timer is stale: it hides its own bar and stops.
                if (bossBars.get(player.getUniqueId()) != bar) {
                    bar.removeAll();
                    task.cancel();
                    return;
                }
                // Checked on every run, so switching away from the scythe or releasing sneak
                // mid-hold cancels the summon.
                if (!player.isSneaking() || !isScythe(player.getInventory().getItemInMainHand())) {
                    // cancel and cleanup если отошел от косы или отжал шифт
                    bar.removeAll();
                    bossBars.remove(player.getUniqueId());
                    shiftStart.remove(player.getUniqueId());
                    task.cancel();
                    return;
                }

                long elapsed = System.currentTimeMillis() - shiftStart.get(player.getUniqueId());
                // Progress is elapsed time over ten seconds, capped at 1; for example, 2,500 ms
                // gives 0.25.
                double progress = Math.min(elapsed / 10000.0, 1.0);
                bar.setProgress(progress);

                // Runs every 2 ticks, so the summon fires on the first run at or after 10,000 ms;
                // both maps are cleared before it and the task is cancelled.
                if (elapsed >= 10000) {
                    bar.removeAll();
                    bossBars.remove(player.getUniqueId());
                    shiftStart.remove(player.getUniqueId());
                    summonNecromancer(player);
                    task.cancel();
                }
            }, 0L, 2L); // 2 тика = 0.1с

        } else {
            // Отжат шифт перед 10с, очистка и сброс
            BossBar bar = bossBars.remove(player.getUniqueId());
            if (bar != null) {
                bar.removeAll();
            }
            shiftStart.remove(player.getUniqueId());
        }
    }

    private void summonNecromancer(Player player) {
        // The key is "scythe_boss_cooldown." plus the UUID; a missing entry defaults to 0, so a
        // first use always passes the check.
        long lastUsed = plugin.getConfig().getLong("scythe_boss_cooldown." + player.getUniqueId(), 0L);
        long now = System.currentTimeMillis();

        if (now - lastUsed < COOLDOWN_MS) {
            // For example, last use 90 minutes ago: remaining = 43,200,000 − 5,400,000 =
            // 37,800,000 ms, shown as 10 h 30 min, with minutes truncated.
            long remaining = COOLDOWN_MS - (now - lastUsed);
            long hours = remaining / 3600000;
            long minutes = (remaining % 3600000) / 60000;

            player.sendMessage(ChatColor.RED + "Ты не можешь призвать босса ещё " + hours + " ч " + minutes + " мин.");
            return;
        }

        // Обнавление времени
        plugin.getConfig().set("scythe_boss_cooldown." + player.getUniqueId(), now);
        // saveConfig writes the new timestamp to the config file, so the cooldown is kept across
        // restarts.
        plugin.saveConfig();

        player.sendMessage(ChatColor.DARK_PURPLE + "Ты пробудил Некроманта!");
        Location spawnLoc = player.getLocation().add(2, 0, 2);
        // The boss spawns two blocks further along x and z and is registered as a listener so its
        // own event handlers run.
        Nekromant boss = new Nekromant(spawnLoc, plugin);
        plugin.getServer().getPluginManager().registerEvents(boss, plugin);
    }

}
