// Stand-in for Minecraft's BlockTags (see README: stubs/).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class BlockTags {
    /**
     * Membership comes from the BED_PART property, not from data-pack tag files as in the game.
     */
    public static final TagKey<Block> BEDS = new TagKey<>(b -> b.defaultBlockState().hasProperty(BlockStateProperties.BED_PART));
}
