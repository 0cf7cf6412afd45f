// Stand-in for Minecraft's BlockStateProperties (see README: stubs/).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final EnumProperty<BedPart> BED_PART = new EnumProperty<>("part", BedPart.class);
    public static final EnumProperty<Direction> HORIZONTAL_FACING = new EnumProperty<>("facing", Direction.class);
}
