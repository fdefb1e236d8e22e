/*
 * Lists only the constants the plug-in names, so valueOf rejects many names a real server knows,
 * and ordinals and values() differ from Bukkit's. Block, solid, item, food and stack-size answers
 * come from fixed name sets and suffix rules here, not from the server's registry data, so a newly
 * added constant gets whatever those rules yield.
 */
package org.bukkit;

// Stand-in for the server API: Material, written from the plug-in's callers.

import java.util.Set;
import org.bukkit.block.data.BlockData;

/** The item and block types the plug-in names. Properties are computed plainly from the name. */
public enum Material {
    ACACIA_LOG,
    ACACIA_PLANKS,
    ACACIA_SAPLING,
    AIR,
    AMETHYST_SHARD,
    ANCIENT_DEBRIS,
    ANVIL,
    APPLE,
    BAKED_POTATO,
    BAMBOO,
    BEEF,
    BEETROOT,
    BEETROOT_SOUP,
    BEETROOTS,
    BIRCH_LOG,
    BIRCH_PLANKS,
    BIRCH_SAPLING,
    BLACK_DYE,
    BLAZE_POWDER,
    BLAZE_ROD,
    BONE,
    BONE_MEAL,
    BOOK,
    BOW,
    BREAD,
    BREWING_STAND,
    BUBBLE_COLUMN,
    CAKE,
    CAMPFIRE,
    CARROT,
    CARROTS,
    CARVED_PUMPKIN,
    CHAINMAIL_BOOTS,
    CHAINMAIL_CHESTPLATE,
    CHAINMAIL_HELMET,
    CHAINMAIL_LEGGINGS,
    CHERRY_LOG,
    CHERRY_PLANKS,
    CHERRY_SAPLING,
    CHICKEN,
    CHORUS_FRUIT,
    CLOCK,
    COAL,
    COAL_BLOCK,
    COBBLESTONE,
    COD,
    COMPASS,
    COOKED_BEEF,
    COOKED_CHICKEN,
    COOKED_COD,
    COOKED_MUTTON,
    COOKED_PORKCHOP,
    COOKED_RABBIT,
    COOKED_SALMON,
    COOKIE,
    COPPER_INGOT,
    CRIMSON_PLANKS,
    CROSSBOW,
    CRYING_OBSIDIAN,
    CYAN_DYE,
    DARK_OAK_LOG,
    DARK_OAK_PLANKS,
    DARK_OAK_SAPLING,
    DEEPSLATE,
    DEEPSLATE_DIAMOND_ORE,
    DIAMOND,
    DIAMOND_BOOTS,
    DIAMOND_CHESTPLATE,
    DIAMOND_HELMET,
    DIAMOND_HORSE_ARMOR,
    DIAMOND_LEGGINGS,
    DIAMOND_ORE,
    DIAMOND_SHOVEL,
    DIAMOND_SWORD,
    DIRT,
    DRIED_KELP,
    ECHO_SHARD,
    EGG,
    ELYTRA,
    EMERALD,
    ENCHANTED_BOOK,
    ENCHANTED_GOLDEN_APPLE,
    ENDERMAN_SPAWN_EGG,
    ENDERMITE_SPAWN_EGG,
    ENDER_EYE,
    ENDER_PEARL,
    END_CRYSTAL,
    END_STONE,
    EXPERIENCE_BOTTLE,
    FEATHER,
    FIRE,
    FISHING_ROD,
    GHAST_TEAR,
    GLASS,
    GLASS_BOTTLE,
    GLOWSTONE,
    GLOWSTONE_DUST,
    GLOW_BERRIES,
    GOAT_HORN,
    GOLDEN_APPLE,
    GOLDEN_BOOTS,
    GOLDEN_CARROT,
    GOLDEN_HOE,
    GOLDEN_PICKAXE,
    GOLDEN_SHOVEL,
    GOLDEN_SWORD,
    GOLD_INGOT,
    GOLD_NUGGET,
    GRASS_BLOCK,
    GRAY_DYE,
    HEART_OF_THE_SEA,
    HONEY_BOTTLE,
    HORSE_SPAWN_EGG,
    ICE,
    INK_SAC,
    IRON_BOOTS,
    IRON_CHESTPLATE,
    IRON_HELMET,
    IRON_HOE,
    IRON_INGOT,
    IRON_LEGGINGS,
    IRON_NUGGET,
    IRON_PICKAXE,
    IRON_SWORD,
    JUNGLE_LOG,
    JUNGLE_PLANKS,
    JUNGLE_SAPLING,
    LAVA,
    LAVA_BUCKET,
    LEATHER,
    LEATHER_BOOTS,
    LEATHER_CHESTPLATE,
    LEATHER_HELMET,
    LEATHER_HORSE_ARMOR,
    LIGHT_BLUE_DYE,
    LIME_DYE,
    LINGERING_POTION,
    MACE,
    MAGMA_BLOCK,
    MAGMA_CREAM,
    MANGROVE_LOG,
    MANGROVE_PLANKS,
    MELON_SLICE,
    MILK_BUCKET,
    MOSS_BLOCK,
    MUSHROOM_STEW,
    MUTTON,
    NETHERITE_AXE,
    NETHERITE_BOOTS,
    NETHERITE_CHESTPLATE,
    NETHERITE_HELMET,
    NETHERITE_INGOT,
    NETHERITE_LEGGINGS,
    NETHERITE_SCRAP,
    NETHERITE_SWORD,
    NETHERRACK,
    NETHER_STAR,
    NETHER_WART,
    NETHER_WART_BLOCK,
    OAK_LEAVES,
    OAK_LOG,
    OAK_PLANKS,
    OAK_SAPLING,
    OBSERVER,
    OBSIDIAN,
    ORANGE_DYE,
    PAPER,
    PHANTOM_MEMBRANE,
    POISONOUS_POTATO,
    PORKCHOP,
    POTATO,
    POTATOES,
    POTION,
    PRISMARINE_CRYSTALS,
    PRISMARINE_SHARD,
    PUFFERFISH,
    PUMPKIN_PIE,
    PURPLE_STAINED_GLASS,
    RABBIT,
    RABBIT_HIDE,
    RABBIT_STEW,
    REDSTONE,
    REDSTONE_BLOCK,
    RED_DYE,
    RED_STAINED_GLASS_PANE,
    RESIN_CLUMP,
    ROOTED_DIRT,
    ROTTEN_FLESH,
    SADDLE,
    SALMON,
    SAND,
    SANDSTONE,
    SEA_LANTERN,
    SHIELD,
    SHROOMLIGHT,
    SKELETON_HORSE_SPAWN_EGG,
    SLIME_BLOCK,
    SOUL_CAMPFIRE,
    SOUL_SAND,
    SPLASH_POTION,
    SPRUCE_LOG,
    SPRUCE_PLANKS,
    SPRUCE_SAPLING,
    STICK,
    STONE,
    STONE_AXE,
    STONE_SWORD,
    SUGAR,
    SUNFLOWER,
    SUSPICIOUS_STEW,
    SWEET_BERRIES,
    TINTED_GLASS,
    TOTEM_OF_UNDYING,
    TRIDENT,
    TROPICAL_FISH,
    WARPED_PLANKS,
    WATER,
    WHEAT,
    WHITE_BED,
    WHITE_GLAZED_TERRACOTTA,
    WIND_CHARGE,
    WITHER_SKELETON_SKULL,
    WOODEN_HOE,
    WOODEN_SWORD,
    YELLOW_DYE,
    ZOMBIE_HEAD,
    ZOMBIE_HORSE_SPAWN_EGG;

    private static final Set<String> PLAIN_BLOCKS = Set.of(
            "AIR", "ANCIENT_DEBRIS", "ANVIL", "BAMBOO", "BEETROOTS", "BREWING_STAND", "BUBBLE_COLUMN", "CAKE", "CAMPFIRE",
            "CARROTS", "CARVED_PUMPKIN", "COBBLESTONE", "CRYING_OBSIDIAN", "DEEPSLATE", "DIRT", "END_STONE", "FIRE", "GLASS",
            "GLOWSTONE", "ICE", "LAVA", "NETHERRACK", "NETHER_WART", "OBSERVER", "OBSIDIAN", "POTATOES", "ROOTED_DIRT", "SAND",
            "SANDSTONE", "SEA_LANTERN", "SHROOMLIGHT", "SOUL_CAMPFIRE", "SOUL_SAND", "STONE", "SUNFLOWER",
            "TINTED_GLASS", "WATER", "WHEAT", "WITHER_SKELETON_SKULL", "ZOMBIE_HEAD");
    private static final Set<String> NOT_SOLID = Set.of(
            "AIR", "BEETROOTS", "BUBBLE_COLUMN", "CARROTS", "FIRE", "LAVA", "NETHER_WART", "POTATOES", "SUNFLOWER", "WATER",
            "WHEAT");
    private static final Set<String> NOT_ITEMS = Set.of("AIR", "BEETROOTS", "BUBBLE_COLUMN", "CARROTS", "FIRE", "LAVA", "POTATOES", "WATER");
    private static final Set<String> FOOD = Set.of(
            "APPLE", "BAKED_POTATO", "BEEF", "BEETROOT", "BEETROOT_SOUP", "BREAD", "CARROT", "CHICKEN", "CHORUS_FRUIT",
            "COD", "COOKED_BEEF", "COOKED_CHICKEN", "COOKED_COD", "COOKED_MUTTON", "COOKED_PORKCHOP", "COOKED_RABBIT",
            "COOKED_SALMON", "COOKIE", "DRIED_KELP", "ENCHANTED_GOLDEN_APPLE", "GLOW_BERRIES", "GOLDEN_APPLE",
            "GOLDEN_CARROT", "HONEY_BOTTLE", "MELON_SLICE", "MUSHROOM_STEW", "MUTTON", "POISONOUS_POTATO", "PORKCHOP",
            "POTATO", "PUFFERFISH", "PUMPKIN_PIE", "RABBIT", "RABBIT_STEW", "ROTTEN_FLESH", "SALMON", "SUSPICIOUS_STEW",
            "SWEET_BERRIES", "TROPICAL_FISH");
    private static final Set<String> SINGLE = Set.of(
            "BOW", "CAKE", "CROSSBOW", "ELYTRA", "ENCHANTED_BOOK", "FISHING_ROD", "GOAT_HORN", "LINGERING_POTION", "MACE",
            "POTION", "SADDLE", "SHIELD", "SPLASH_POTION", "TOTEM_OF_UNDYING", "TRIDENT");
    private static final Set<String> SIXTEEN = Set.of("EGG", "ENDER_PEARL", "HONEY_BOTTLE");

    public boolean isAir() {
        return this == AIR;
    }

    /** A block: placeable in the world (logs, planks, saplings, ores, glass, terracotta, beds, "..._BLOCK", the named ones). */
    public boolean isBlock() {
        // Suffix tests decide most answers: for example, any name ending in _BLOCK or _LOG counts
        // as a block here, whatever the server would report.
        String n = name();
        return PLAIN_BLOCKS.contains(n) || n.endsWith("_BLOCK") || n.endsWith("_LOG") || n.endsWith("_PLANKS")
                || n.endsWith("_LEAVES") || n.endsWith("_SAPLING") || n.endsWith("_ORE") || n.endsWith("_GLASS")
                || n.endsWith("_GLASS_PANE") || n.endsWith("_TERRACOTTA") || n.endsWith("_BED");
    }

    /** A block that entities stand on: every block except air, fluids, fire and plants. */
    public boolean isSolid() {
        return isBlock() && !NOT_SOLID.contains(name()) && !name().endsWith("_SAPLING");
    }

    /** Can be held as an item (not air, fluids, fire, bubble columns or the crop blocks). */
    public boolean isItem() {
        return !NOT_ITEMS.contains(name());
    }

    public boolean isEdible() {
        return FOOD.contains(name());
    }

    /** 1 for tools, weapons, armour, potions, stews and the like; 16 for eggs, pearls and honey; 64 otherwise. */
    public int getMaxStackSize() {
        String n = name();
        if (SINGLE.contains(n) || n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE")
                || n.endsWith("_SHOVEL") || n.endsWith("_HOE") || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE")
                || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS") || n.endsWith("_HORSE_ARMOR") || n.endsWith("_BUCKET")
                || n.endsWith("_STEW") || n.endsWith("_SOUP") || n.endsWith("_BED")) {
            return 1;
        }
        return SIXTEEN.contains(n) ? 16 : 64;
    }

    /** The default block data of this block type (made by the server). */
    public BlockData createBlockData() {
        return standin.BlockDataImpl.of(this);
    }
}
