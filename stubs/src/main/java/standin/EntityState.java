/*
 * Holds one entity's place, health, effects, passengers and metadata, and its public methods
 * answer the entity proxy's calls. tick() advances fire, effects, projectile flight, clouds and
 * item age, and damage, death and hit events go out through the plugin manager. Many rules are
 * simplified, so plugins see fixed numbers where the server varies them.
 */
package standin;

// Stand-in for the server API: the state and behaviour behind every entity proxy (see EntityHandler).

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One class for every entity type: its public methods answer the interface calls of the same signature; plain
 * flags and values (AI, silent, glowing, custom name, target, shooter, damage, item stack...) live in props.
 */
public class EntityState {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** Property values set through setX(...) and read by getX()/isX()/hasX(). */
    public final Map<String, Object> props = new HashMap<>();
    final EntityType type;
    final UUID uuid;
    final int id = NEXT_ID.getAndIncrement();
    Entity self;
    Location location;
    private Vector velocity = new Vector();
    boolean dead;
    private boolean removed;
    private boolean stuck;
    private int ticksLived;
    private int fireTicks;
    PersistentDataContainer pdc;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private EntityDamageEvent lastDamageCause;
    private final Map<Attribute, EntityAttribute> attributes = new EnumMap<>(Attribute.class);
    double health;
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    EntityEquipment equipment;
    private Inventory inventory;
    Player killer;

    public EntityState(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
        props.put("Gravity", true);
        if (type.isAlive()) {
            health = getMaxHealth();
            props.put("AI", true);
            props.put("Collidable", true);
        }
        switch (type) {
            case ARROW -> props.put("Damage", 2.0);
            case ITEM -> props.put("PickupDelay", 10);
            case ARMOR_STAND -> props.put("Visible", true);
            case AREA_EFFECT_CLOUD -> {
                props.put("Duration", 600);
                props.put("Radius", 3f);
            }
            case FIREBALL -> props.put("Yield", 1f);
            case TRIDENT -> props.put("ItemStack", new ItemStack(Material.TRIDENT));
            default -> {
            }
        }
    }

    void bind(Entity self) {
        this.self = self;
    }

    static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    // ---- place and motion

    public Location getLocation() {
        return location.clone();
    }

    /**
     * This always returns true, even for a removed entity or one carrying passengers; the server
     * refuses such a teleport and returns false.
     */
    public boolean teleport(Location to) {
        World from = location.getWorld();
        leaveVehicle();
        location = to.clone();
        if (location.getWorld() == null) {
            location.setWorld(from);
        }
        if (from != location.getWorld() && from instanceof WorldImpl old && old.entityList().contains(self)) {
            old.removeEntity(self);
            ((WorldImpl) location.getWorld()).addEntity(self);
        }
        return true;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public int getEntityId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    /** A living entity moves one step by the velocity at once, so a push shows in its place. */
    public void setVelocity(Vector v) {
        if (!Double.isFinite(v.getX()) || !Double.isFinite(v.getY()) || !Double.isFinite(v.getZ())) {
            throw new IllegalArgumentException("velocity not finite: " + v);
        }
        velocity = v.clone();
        if (type.isAlive()) location.add(v);
    }

    /** A stuck projectile, or anything standing right above a solid block. */
    public boolean isOnGround() {
        return stuck || location.clone().subtract(0, 0.05, 0).getBlock().getType().isSolid();
    }

    public Location getEyeLocation() {
        return location.clone().add(0, eyeHeight(), 0);
    }

    double eyeHeight() {
        return switch (type) {
            case SILVERFISH, ENDERMITE, FROG -> 0.2;
            case SLIME, MAGMA_CUBE, PHANTOM, VEX -> 0.5;
            default -> 1.5;
        };
    }

    // ---- life and removal

    public void remove() {
        if (removed) return;
        removed = true;
        leaveVehicle();
        for (Entity p : new ArrayList<>(passengers)) {
            Entities.state(p).leaveVehicle();
        }
        if (getWorld() instanceof WorldImpl w) {
            w.removeEntity(self);
        }
    }

    public boolean isDead() {
        return dead || removed;
    }

    public boolean isValid() {
        return !isDead();
    }

    public String getName() {
        Object custom = props.get("CustomName");
        return custom != null ? custom.toString() : typeName();
    }

    /** WITHER_SKELETON -> "Wither Skeleton". */
    String typeName() {
        StringBuilder b = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    /** Messages sent to an entity that is not a player reach no one. */
    public void sendMessage(String message) {
    }

    /**
     * The permission name is ignored, so only the Op property decides; the server checks the named
     * permission and its defaults.
     */
    public boolean hasPermission(String permission) {
        return Boolean.TRUE.equals(props.get("Op"));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        if (pdc == null) pdc = new PdcImpl();
        return pdc;
    }

    // ---- metadata

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public boolean hasMetadata(String key) {
        return !metadata.getOrDefault(key, List.of()).isEmpty();
    }

    public void removeMetadata(String key, Plugin plugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == plugin);
            if (values.isEmpty()) metadata.remove(key);
        }
    }

    // ---- passengers

    public boolean addPassenger(Entity passenger) {
        EntityState p = Entities.state(passenger);
        p.leaveVehicle();
        passengers.add(passenger);
        p.vehicle = self;
        return true;
    }

    /** Gets off the vehicle, then fires EntityDismountEvent (after, so a handler that removes the vehicle finds it left). */
    void leaveVehicle() {
        if (vehicle != null) {
            Entity left = vehicle;
            Entities.state(vehicle).passengers.remove(self);
            vehicle = null;
            call(new EntityDismountEvent(self, left));
        }
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    // ---- fire

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    // ---- health and damage

    public EntityAttribute getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new EntityAttribute(a, EntityAttribute.defaultBase(type, a)));
    }

    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    public void setMaxHealth(double max) {
        getAttribute(Attribute.MAX_HEALTH).setBaseValue(max);
        health = Math.min(health, getMaxHealth());
    }

    /** Never above the maximum: lowering the maximum lowers the health with it. */
    public double getHealth() {
        return Math.min(health, getMaxHealth());
    }

    public void setHealth(double value) {
        double max = getMaxHealth();
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + max);
        }
        if (isDead()) return;
        health = value;
        if (value == 0) die();
    }

    void heal(double amount) {
        if (!isDead()) health = Math.min(getMaxHealth(), getHealth() + amount);
    }

    public void damage(double amount) {
        hurt(amount, null, DamageCause.CUSTOM);
    }

    public void damage(double amount, Entity source) {
        if (source == null) {
            damage(amount);
        } else {
            hurt(amount, source, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK);
        }
    }

    /** Fires the damage event, applies its final damage unless cancelled, and dies at 0. */
    boolean hurt(double amount, Entity source, DamageCause cause) {
        if (isDead() || !canBeHurt()) return false;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(self, cause, amount)
                : new EntityDamageByEntityEvent(source, self, cause, amount);
        call(event);
        if (event.isCancelled() || isDead()) return false;
        lastDamageCause = event;
        Entity attacker = source instanceof Projectile p && p.getShooter() != null ? p.getShooter() : source;
        if (attacker instanceof Player player) killer = player;
        health = Math.max(0, getHealth() - event.getFinalDamage());
        if (health <= 0) die();
        return true;
    }

    boolean canBeHurt() {
        return !Boolean.TRUE.equals(props.get("Invulnerable"));
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public Player getKiller() {
        return killer;
    }

    public void attack(Entity target) {
        if (target instanceof Damageable d) {
            d.damage(getAttribute(Attribute.ATTACK_DAMAGE).getValue(), self);
        }
    }

    /** Death: the event with its drop list, the drops on the ground, experience and statistics to the killer, then gone. */
    void die() {
        dead = true;
        health = 0;
        // Equipment with a drop chance below 1 never drops here, and no loot-table items are
        // added; the server rolls those chances and also drops the mob's loot.
        List<ItemStack> drops = new ArrayList<>();
        if (equipment != null) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack item = equipment.getItem(slot);
                if (item.getType() != Material.AIR && equipment.getDropChance(slot) >= 1) drops.add(item);
            }
        }
        // The experience is fixed at 5 for monsters and 1 for any other entity; on the server the
        // amount depends on the mob, and for some mobs it is random.
        EntityDeathEvent event = new EntityDeathEvent((LivingEntity) self, drops, self instanceof Monster ? 5 : 1);
        call(event);
        dropAll(event.getDrops());
        // The experience orbs go straight to the player who killed it.
        if (killer != null) killer.giveExp(event.getDroppedExp());
        countKill();
        remove();
    }

    void dropAll(List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (drop != null && drop.getType() != Material.AIR) Entities.dropItem(location, drop);
        }
    }

    void countKill() {
        if (killer != null && Entities.state(killer) instanceof PlayerState k) {
            if (self instanceof Player) {
                k.incrementStatistic(Statistic.PLAYER_KILLS, 1);
            } else {
                k.incrementStatistic(Statistic.MOB_KILLS, 1);
                k.incrementStatistic(Statistic.KILL_ENTITY, type, 1);
            }
        }
    }

    // ---- potion effects

    /** Instant effects act at once; otherwise the stronger, then the longer, of the old and new effect stays. */
    public boolean addPotionEffect(PotionEffect effect) {
        if (isDead()) return false;
        PotionEffectType t = effect.getType();
        int level = effect.getAmplifier() + 1;
        // Instant damage always hurts and instant health always heals here; on the server, undead
        // mobs get the reverse of each.
        if (t == PotionEffectType.INSTANT_DAMAGE) {
            hurt(3 << level, null, DamageCause.CUSTOM);
            return true;
        }
        if (t == PotionEffectType.INSTANT_HEALTH) {
            heal(2 << level);
            return true;
        }
        PotionEffect old = effects.get(t);
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && remaining(old) > remaining(effect))) {
            return false;
        }
        effects.put(t, effect);
        return true;
    }

    private static long remaining(PotionEffect e) {
        return endless(e) ? Long.MAX_VALUE : e.getDuration();
    }

    private static boolean endless(PotionEffect e) {
        return e.getDuration() < 0 || e.getDuration() == Integer.MAX_VALUE;
    }

    public PotionEffect getPotionEffect(PotionEffectType t) {
        return effects.get(t);
    }

    public boolean hasPotionEffect(PotionEffectType t) {
        return effects.containsKey(t);
    }

    public void removePotionEffect(PotionEffectType t) {
        effects.remove(t);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    // ---- equipment, inventory and type-specific members

    public EntityEquipment getEquipment() {
        if (equipment == null) equipment = new EntityEquipmentImpl();
        return equipment;
    }

    /** A horse's saddle inventory (the player state answers with the player inventory). */
    public Inventory getInventory() {
        if (inventory == null) inventory = new InventoryHorse((InventoryHolder) self);
        return inventory;
    }

    /** Baby mobs are not modelled: every mob is an adult already. */
    public void setAdult() {
        props.put("Adult", true);
    }

    /** A slime's health follows its size. */
    public void setSize(int size) {
        props.put("Size", size);
        setMaxHealth(size * size);
        health = getMaxHealth();
    }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        @SuppressWarnings("unchecked")
        List<PotionEffect> list = (List<PotionEffect>) props.computeIfAbsent("CustomEffects", k -> new ArrayList<>());
        boolean present = list.removeIf(e -> overwrite && e.getType() == effect.getType());
        if (!overwrite && list.stream().anyMatch(e -> e.getType() == effect.getType())) return false;
        list.add(effect);
        return !present || overwrite;
    }

    // ---- ticking

    /** One server tick: fire, effects, projectile flight, clouds, item age. */
    void tick() {
        if (isDead()) return;
        ticksLived++;
        if (fireTicks > 0) {
            if (type.isAlive() && fireTicks % 20 == 0 && !hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
                hurt(1, null, DamageCause.FIRE_TICK);
            }
            fireTicks--;
        }
        if (type.isAlive()) tickEffects();
        if (isDead()) return;
        if (self instanceof Projectile) fly();
        if (type == EntityType.AREA_EFFECT_CLOUD) tickCloud();
        if (type == EntityType.ITEM) {
            props.put("PickupDelay", number("PickupDelay").intValue() - 1);
            if (ticksLived >= 6000) remove();
        }
    }

    private void tickEffects() {
        for (PotionEffect e : new ArrayList<>(effects.values())) {
            if (isDead()) return;
            PotionEffectType t = e.getType();
            int d = e.getDuration();
            // Poison and wither damage arrive with cause CUSTOM here, whereas the server reports
            // them as POISON and WITHER.
            if (t == PotionEffectType.POISON && every(25, e, d) && getHealth() > 1) hurt(1, null, DamageCause.CUSTOM);
            if (t == PotionEffectType.WITHER && every(40, e, d)) hurt(1, null, DamageCause.CUSTOM);
            if (t == PotionEffectType.REGENERATION && every(50, e, d)) heal(1);
            if (endless(e) || effects.get(t) != e) continue;
            if (d <= 1) {
                effects.remove(t);
            } else {
                effects.put(t, new PotionEffect(t, d - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon()));
            }
        }
    }

    private static boolean every(int base, PotionEffect e, int duration) {
        int interval = base >> Math.min(e.getAmplifier(), 5);
        return interval <= 0 || duration % interval == 0;
    }

    /** Straight flight (arrows, snowballs, potions and tridents fall a little) until an entity or a block is hit. */
    private void fly() {
        if (stuck) return;
        Vector v = velocity.lengthSquared() > 0 ? velocity : props.get("Direction") instanceof Vector d ? d : null;
        if (v == null || v.lengthSquared() == 0) return;
        int steps = Math.max(1, (int) Math.ceil(v.length() / 0.5));
        Vector step = v.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            Location next = location.clone().add(step);
            Entity hit = entityAt(next);
            if (hit != null || next.getBlock().getType().isSolid()) {
                land(hit, hit == null ? next.getBlock() : null);
                return;
            }
            location = next;
        }
        if (type != EntityType.FIREBALL) velocity = v.clone().setY(v.getY() - 0.05);
        if (ticksLived > 1200) remove();
    }

    private Entity entityAt(Location at) {
        Object shooter = props.get("Shooter");
        for (Entity e : ((WorldImpl) getWorld()).entityList()) {
            if (e == self || e == shooter || !(e instanceof LivingEntity) || e.isDead()) continue;
            Location l = e.getLocation();
            double dx = l.getX() - at.getX(), dz = l.getZ() - at.getZ(), dy = at.getY() - l.getY();
            if (dx * dx + dz * dz <= 0.7 * 0.7 && dy >= -0.3 && dy <= 2.0) return e;
        }
        return null;
    }

    /** The hit: ProjectileHitEvent, then damage, explosion or splash; arrows stick in blocks, the rest vanish. */
    private void land(Entity hit, Block block) {
        call(new ProjectileHitEvent((Projectile) self, hit));
        if (isDead()) return;
        if (hit instanceof Damageable d) {
            double damage = switch (type) {
                case ARROW -> Math.ceil(velocity.length() * number("Damage").doubleValue());
                case TRIDENT -> 8;
                case FIREBALL -> 6;
                default -> 0;
            };
            if (damage > 0) d.damage(damage, self);
        }
        if (self instanceof Fireball) {
            getWorld().createExplosion(location, number("Yield").floatValue(),
                    Boolean.TRUE.equals(props.get("IsIncendiary")), true, self);
        }
        if (self instanceof ThrownPotion potion && potion.getItem().getItemMeta() instanceof PotionMeta meta) {
            // Every living entity in the box gets each custom effect at full strength. The server
            // also applies the potion's base type and weakens the effect with distance from the
            // impact.
            for (Entity e : getWorld().getNearbyEntities(location, 4, 2, 4)) {
                if (e instanceof LivingEntity le) meta.getCustomEffects().forEach(le::addPotionEffect);
            }
        }
        if (block != null && (type == EntityType.ARROW || type == EntityType.TRIDENT)) {
            stuck = true;
            velocity = new Vector();
        } else {
            remove();
        }
    }

    /** A cloud gives its effects every second to living entities inside its radius, until its duration ends. */
    private void tickCloud() {
        if (ticksLived >= number("Duration").intValue()) {
            remove();
            return;
        }
        if (ticksLived % 20 != 0 || !(props.get("CustomEffects") instanceof List<?> list)) return;
        double r = number("Radius").doubleValue();
        for (Entity e : getWorld().getNearbyEntities(location, r, 1, r)) {
            if (e instanceof LivingEntity le) {
                for (Object effect : list) le.addPotionEffect((PotionEffect) effect);
            }
        }
    }

    Number number(String prop) {
        return props.get(prop) instanceof Number n ? n : 0;
    }

    @Override
    public String toString() {
        Object custom = props.get("CustomName");
        return typeName() + "#" + id + (custom == null ? "" : " \"" + custom + "\"");
    }
}
