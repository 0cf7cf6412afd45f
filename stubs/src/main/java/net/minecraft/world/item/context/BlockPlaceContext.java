// Stand-in for Minecraft's BlockPlaceContext (see README: stubs/): the block goes against the
// clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final BlockHitResult hitResult;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this.hitResult = hitResult;
    }

    public BlockPos getClickedPos() {
        // Always the neighbour; Minecraft keeps a replaceable clicked block.
        return hitResult.getBlockPos().relative(hitResult.getDirection());
    }
}
