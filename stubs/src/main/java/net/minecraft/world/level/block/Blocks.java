// Stand-in for Minecraft's Blocks (see README: stubs/): the blocks this mod and its maps use.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = block("air");
    public static final Block RED_BED = bed("red"), BLUE_BED = bed("blue"), YELLOW_BED = bed("yellow"), PINK_BED = bed("pink"),
            CYAN_BED = bed("cyan"), WHITE_BED = bed("white"), GRAY_BED = bed("gray"), LIME_BED = bed("lime");
    public static final Block RED_WOOL = block("red_wool"), BLUE_WOOL = block("blue_wool"), YELLOW_WOOL = block("yellow_wool"),
            PINK_WOOL = block("pink_wool"), CYAN_WOOL = block("cyan_wool"), WHITE_WOOL = block("white_wool"),
            GRAY_WOOL = block("gray_wool"), LIME_WOOL = block("lime_wool");
    /**
     * Chests, ladders and beds are plain Block instances here, not Minecraft's block subclasses,
     * so checks for those subclasses fail.
     */
    public static final Block TRAPPED_CHEST = facing("trapped_chest"), LADDER = facing("ladder");
    public static final Block DIAMOND_BLOCK = block("diamond_block"), EMERALD_BLOCK = block("emerald_block");
    public static final Block END_STONE = block("end_stone"), WHITE_STAINED_GLASS = block("white_stained_glass");

    private static Block block(String id) {
        return new Block(id, Map.of());
    }

    private static Block facing(String id) {
        return new Block(id, Map.of(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    private static Block bed(String color) {
        return new Block(color + "_bed", Map.of(BlockStateProperties.BED_PART, BedPart.FOOT, HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }
}
