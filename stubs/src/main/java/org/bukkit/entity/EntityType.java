/*
 * Maps each entity type to the interface its entities implement; several, such as BAT (Mob), BLAZE
 * (Monster) and DROWNED (Zombie), name a broader interface where the server gives each its own.
 */
package org.bukkit.entity;

// Stand-in for the server API: EntityType, each kind of entity with the interface its entities implement.

public enum EntityType {
    AREA_EFFECT_CLOUD(AreaEffectCloud.class),
    ARMOR_STAND(ArmorStand.class),
    ARROW(Arrow.class),
    BAT(Mob.class),
    BLAZE(Monster.class),
    BOGGED(Bogged.class),
    BREEZE(Monster.class),
    CAT(Cat.class),
    CREEPER(Monster.class),
    DONKEY(Donkey.class),
    DROWNED(Zombie.class),
    ENDERMAN(Enderman.class),
    ENDERMITE(Endermite.class),
    ENDER_DRAGON(Mob.class),
    FALLING_BLOCK(FallingBlock.class),
    FIREBALL(Fireball.class),
    FROG(Frog.class),
    GHAST(Mob.class),
    GOAT(Goat.class),
    GUARDIAN(Monster.class),
    HOGLIN(Hoglin.class),
    HORSE(Horse.class),
    HUSK(Husk.class),
    ITEM(Item.class),
    LLAMA(Llama.class),
    MAGMA_CUBE(MagmaCube.class),
    MULE(Mule.class),
    OCELOT(Ocelot.class),
    PHANTOM(Phantom.class),
    PIGLIN_BRUTE(PiglinBrute.class),
    PILLAGER(Monster.class),
    PLAYER(Player.class),
    SILVERFISH(Silverfish.class),
    SKELETON(Skeleton.class),
    SKELETON_HORSE(SkeletonHorse.class),
    SLIME(Slime.class),
    SNOWBALL(Snowball.class),
    SPIDER(Monster.class),
    SPLASH_POTION(ThrownPotion.class),
    STRAY(Stray.class),
    TRIDENT(Trident.class),
    VEX(Vex.class),
    VILLAGER(Villager.class),
    WANDERING_TRADER(Creature.class),
    WARDEN(Warden.class),
    WITCH(Monster.class),
    WITHER_SKELETON(WitherSkeleton.class),
    WOLF(Wolf.class),
    ZOMBIE(Zombie.class),
    ZOMBIE_HORSE(ZombieHorse.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    /** The interface every entity of this type implements. */
    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /** True for the types whose entities are living (health, effects, equipment). */
    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(entityClass);
    }
}
