// Stand-in for Paper's org.bukkit.Material (the real API is not served here): the items SimpleEco and its tests name, and common ones.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material implements Keyed {
    /**
     * Holds only a subset of the real Material constants, so getMaterial returns null for many
     * names the real enum resolves.
     */
    AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, STONE, COBBLESTONE, DEEPSLATE, DIRT, GRASS_BLOCK, SAND, GRAVEL, CLAY, GLASS, OBSIDIAN,
    BEDROCK, NETHERRACK, END_STONE, TNT, OAK_LOG, BIRCH_LOG, SPRUCE_LOG, OAK_PLANKS, OAK_SAPLING, OAK_LEAVES, STICK,
    COAL_ORE, IRON_ORE, DIAMOND_ORE, RAW_IRON, RAW_GOLD, COAL, IRON_INGOT, IRON_NUGGET, GOLD_INGOT, GOLD_NUGGET, COPPER_INGOT,
    DIAMOND, EMERALD, NETHERITE_INGOT, NETHERITE_SCRAP, ANCIENT_DEBRIS, REDSTONE, LAPIS_LAZULI, QUARTZ, AMETHYST_SHARD, FLINT,
    COAL_BLOCK, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, WHEAT, WHEAT_SEEDS, BREAD, APPLE, GOLDEN_APPLE, CARROT,
    GOLDEN_CARROT, POTATO, BAKED_POTATO, SUGAR_CANE, SUGAR, PUMPKIN, MELON_SLICE, CACTUS, BAMBOO, CAKE, MUSHROOM_STEW,
    BEEF, COOKED_BEEF, PORKCHOP, CHICKEN, COD, STRING, BONE, GUNPOWDER, ROTTEN_FLESH, SPIDER_EYE, ENDER_PEARL, BLAZE_ROD,
    SLIME_BALL, LEATHER, FEATHER, EGG, SNOWBALL, WHITE_WOOL, LIME_WOOL, RED_WOOL, LIME_CONCRETE, RED_CONCRETE, LIME_DYE,
    GRAY_DYE, RED_DYE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, WHITE_BANNER, ELYTRA, TOTEM_OF_UNDYING, NETHER_STAR,
    DRAGON_EGG, BEACON, TRIDENT, MACE, SHIELD, BOW, ARROW, FISHING_ROD, SHEARS, SADDLE, WOODEN_SWORD, STONE_PICKAXE,
    IRON_SWORD, IRON_PICKAXE, IRON_AXE, DIAMOND_SWORD, DIAMOND_PICKAXE, NETHERITE_SWORD, IRON_HELMET, DIAMOND_CHESTPLATE,
    BARREL, CHEST, ENDER_CHEST, HOPPER, ANVIL, CRAFTING_TABLE, FURNACE, TORCH, OAK_SIGN, OAK_DOOR, RED_BED, BELL, SHULKER_BOX,
    ARMOR_STAND, OAK_BOAT, MINECART, LEVER, REDSTONE_TORCH, COMMAND_BLOCK, BARRIER, BOOK, WRITABLE_BOOK, ENCHANTED_BOOK,
    KNOWLEDGE_BOOK, PAPER, MAP, CLOCK, COMPASS, SPYGLASS, NAME_TAG, PLAYER_HEAD, SUNFLOWER, EXPERIENCE_BOTTLE, POTION,
    SPLASH_POTION, BUCKET, WATER_BUCKET, LAVA_BUCKET, MUSIC_DISC_CAT;

    private static final Map<String, Material> BY_NAME = new HashMap<>();
    static { for (Material m : values()) BY_NAME.put(m.name(), m); }

    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    private final int maxStack = stackSize(name());

    private static int stackSize(String n) {
        for (String s : new String[]{"_SWORD", "_PICKAXE", "_AXE", "_SHOVEL", "_HOE", "_HELMET", "_CHESTPLATE", "_LEGGINGS",
                "_BOOTS", "_BED", "_BOAT", "SHULKER_BOX", "POTION", "_BUCKET", "_BOOK"}) if (n.endsWith(s)) return 1;
        if (n.startsWith("MUSIC_DISC_")) return 1;
        switch (n) {
            case "ELYTRA", "TOTEM_OF_UNDYING", "TRIDENT", "MACE", "BOW", "SHIELD", "FISHING_ROD", "SHEARS", "SADDLE", "SPYGLASS",
                 "MINECART", "CAKE", "MUSHROOM_STEW": return 1;
            case "ENDER_PEARL", "EGG", "SNOWBALL", "BUCKET", "ARMOR_STAND": return 16;
            default: return n.endsWith("_SIGN") || n.endsWith("_BANNER") ? 16 : 64;
        }
    }

    @Override public NamespacedKey getKey() { return key; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isItem() { return this != CAVE_AIR && this != VOID_AIR && this != WATER && this != LAVA; }
    @Deprecated public boolean isLegacy() { return false; }
    public int getMaxStackSize() { return maxStack; }

    public static Material getMaterial(String name) { return name == null ? null : BY_NAME.get(name); }
    /**
     * Ignores legacyName, unlike Bukkit, where true searches legacy material names; this stub has
     * none.
     */
    public static Material getMaterial(String name, boolean legacyName) { return getMaterial(name); }
    public static Material matchMaterial(String name) { return matchMaterial(name, false); }
    /** Accepts {@code stone}, {@code STONE} or {@code minecraft:stone}, in any case. */
    public static Material matchMaterial(String name, boolean legacyName) {
        if (name == null) return null;
        String s = name.trim();
        if (s.toLowerCase(Locale.ROOT).startsWith(NamespacedKey.MINECRAFT + ":")) s = s.substring(10);
        return getMaterial(s.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", ""), legacyName);
    }
}
