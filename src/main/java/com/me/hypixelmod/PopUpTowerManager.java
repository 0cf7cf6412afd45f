package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The compact pop-up tower: wool walls one block thick around a one-block shaft, with ladders up
 * the inside of the wall ahead, rising one layer each server tick.
 */
public class PopUpTowerManager {
    /**
     * Six layers at one per tick finish a tower in 6 ticks.
     */
    private static final int HEIGHT = 6;
    /**
     * Shared by every tower in progress. Finished towers are dropped in the same tick they
     * complete.
     */
    private static final List<Tower> towers = new ArrayList<>();

    static {
        // Registered once, when this class is first loaded. Each tick every tower builds a layer.
        ServerTickEvents.END_SERVER_TICK.register(server -> towers.removeIf(Tower::buildNextLayer));
    }

    /** The wool of the player's team, white without one. */
    public static BlockState getTeamWoolColor(ServerPlayer player) {
        TeamColor team = BedwarsGame.playerTeams.get(player);
        if (team == null) return Blocks.WHITE_WOOL.defaultBlockState();
        // Every TeamColor wool item is a block item, so this cast holds.
        return ((BlockItem) team.getWoolItem()).getBlock().defaultBlockState();
    }

    public static void runTowerAnimation(ServerLevel level, BlockPos pos, Direction facing, BlockState wool) {
        towers.add(new Tower(level, pos, facing, wool));
    }

    private static class Tower {
        private final ServerLevel level;
        private final BlockPos pos;
        private final Direction facing;
        private final BlockState wool;
        private int layer = 0;

        Tower(ServerLevel level, BlockPos pos, Direction facing, BlockState wool) {
            this.level = level;
            this.pos = pos;
            this.facing = facing;
            this.wool = wool;
        }

        /** Places the next layer and tells whether the tower is finished. */
        boolean buildNextLayer() {
            // Layer 0 is at the height of pos itself.
            BlockPos shaft = pos.offset(0, layer, 0);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The eight blocks around the shaft. The centre is left for the ladder.
                    if (dx != 0 || dz != 0) place(shaft.offset(dx, 0, dz), wool);
                }
            }
            // The ladder hangs on the wall ahead, so it faces back toward the placer
            place(shaft, Blocks.LADDER.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing.getOpposite()));
            // Layers 0 to 5 are built, so true comes after the sixth.
            return ++layer >= HEIGHT;
        }

        /**
         * Only air is built into, so the map and beds stay. Tower blocks count as player-placed, so
         * they can be broken and fullClear removes them.
         */
        private void place(BlockPos target, BlockState state) {
            if (!level.getBlockState(target).isAir()) return;
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(target, state, 3);
            // No player is passed, since the tower places the block, not a player.
            BedwarsGame.onBlockPlaced(level, null, target, state);
        }
    }
}
