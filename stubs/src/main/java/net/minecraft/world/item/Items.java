// Stand-in for Minecraft's Items (see README: stubs/): the items this mod uses.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Blocks.AIR.asItem();
    public static final Item WOODEN_SWORD = tool("wooden_sword"), STONE_SWORD = tool("stone_sword"), IRON_SWORD = tool("iron_sword"),
            DIAMOND_SWORD = tool("diamond_sword");
    public static final Item WOODEN_PICKAXE = tool("wooden_pickaxe"), IRON_PICKAXE = tool("iron_pickaxe"),
            GOLDEN_PICKAXE = tool("golden_pickaxe"), DIAMOND_PICKAXE = tool("diamond_pickaxe");
    public static final Item WOODEN_AXE = tool("wooden_axe"), IRON_AXE = tool("iron_axe"), GOLDEN_AXE = tool("golden_axe"),
            DIAMOND_AXE = tool("diamond_axe"), SHEARS = tool("shears"), BOW = tool("bow");
    public static final Item LEATHER_HELMET = tool("leather_helmet"), LEATHER_CHESTPLATE = tool("leather_chestplate"),
            LEATHER_LEGGINGS = tool("leather_leggings"), LEATHER_BOOTS = tool("leather_boots"),
            CHAINMAIL_LEGGINGS = tool("chainmail_leggings"), CHAINMAIL_BOOTS = tool("chainmail_boots"),
            IRON_CHESTPLATE = tool("iron_chestplate"), IRON_LEGGINGS = tool("iron_leggings"), IRON_BOOTS = tool("iron_boots"),
            GOLDEN_LEGGINGS = tool("golden_leggings"), GOLDEN_BOOTS = tool("golden_boots"),
            DIAMOND_CHESTPLATE = tool("diamond_chestplate"), DIAMOND_LEGGINGS = tool("diamond_leggings"),
            DIAMOND_BOOTS = tool("diamond_boots"), NETHERITE_LEGGINGS = tool("netherite_leggings"),
            NETHERITE_BOOTS = tool("netherite_boots");
    /**
     * Barrier is a plain item here, so its description id starts with item; in Minecraft it is a
     * block item.
     */
    public static final Item IRON_INGOT = item("iron_ingot"), GOLD_INGOT = item("gold_ingot"), DIAMOND = item("diamond"),
            EMERALD = item("emerald"), ARROW = item("arrow"), STICK = item("stick"), GOLDEN_APPLE = item("golden_apple"),
            NETHER_STAR = item("nether_star"), FIRE_CHARGE = item("fire_charge"), SPIDER_EYE = item("spider_eye"),
            BARRIER = item("barrier"), IRON_GOLEM_SPAWN_EGG = item("iron_golem_spawn_egg");
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16), SNOWBALL = new Item("snowball", 16), EGG = new Item("egg", 16);
    public static final Item POTION = tool("potion"), SPLASH_POTION = tool("splash_potion"), WATER_BUCKET = tool("water_bucket"),
            MILK_BUCKET = tool("milk_bucket");
    public static final Item WHITE_WOOL = Blocks.WHITE_WOOL.asItem(), RED_WOOL = Blocks.RED_WOOL.asItem(),
            BLUE_WOOL = Blocks.BLUE_WOOL.asItem(), YELLOW_WOOL = Blocks.YELLOW_WOOL.asItem(), PINK_WOOL = Blocks.PINK_WOOL.asItem(),
            CYAN_WOOL = Blocks.CYAN_WOOL.asItem(), GRAY_WOOL = Blocks.GRAY_WOOL.asItem(), LIME_WOOL = Blocks.LIME_WOOL.asItem();
    public static final Item WHITE_TERRACOTTA = block("white_terracotta"), ORANGE_TERRACOTTA = block("orange_terracotta"),
            RED_TERRACOTTA = block("red_terracotta"), BLUE_TERRACOTTA = block("blue_terracotta"),
            YELLOW_TERRACOTTA = block("yellow_terracotta"), PINK_TERRACOTTA = block("pink_terracotta"),
            CYAN_TERRACOTTA = block("cyan_terracotta"), GRAY_TERRACOTTA = block("gray_terracotta"),
            LIME_TERRACOTTA = block("lime_terracotta");
    public static final Item WHITE_STAINED_GLASS = Blocks.WHITE_STAINED_GLASS.asItem(),
            RED_STAINED_GLASS = block("red_stained_glass"), BLUE_STAINED_GLASS = block("blue_stained_glass"),
            YELLOW_STAINED_GLASS = block("yellow_stained_glass"), PINK_STAINED_GLASS = block("pink_stained_glass"),
            CYAN_STAINED_GLASS = block("cyan_stained_glass"), GRAY_STAINED_GLASS = block("gray_stained_glass"),
            LIME_STAINED_GLASS = block("lime_stained_glass");
    public static final Item TRAPPED_CHEST = Blocks.TRAPPED_CHEST.asItem(), LADDER = Blocks.LADDER.asItem(),
            END_STONE = Blocks.END_STONE.asItem(), OBSIDIAN = block("obsidian"), TNT = block("tnt"), SPONGE = block("sponge"),
            BEACON = block("beacon"), BELL = block("bell"), BREWING_STAND = block("brewing_stand"), FURNACE = block("furnace"),
            SCULK_SHRIEKER = block("sculk_shrieker");

    private static Item item(String id) {
        return new Item(id, 64);
    }

    private static Item tool(String id) {
        return new Item(id, 1);
    }

    /**
     * Each call makes a new block that has no field in Blocks, whereas Minecraft's items for these
     * blocks come from Blocks constants.
     */
    private static Item block(String id) {
        return new Block(id, Map.of()).asItem();
    }
}
