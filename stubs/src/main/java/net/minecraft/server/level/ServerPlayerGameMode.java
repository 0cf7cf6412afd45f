// Stand-in for Minecraft's ServerPlayerGameMode (see README: stubs/): breaking, placing and
// using items go through the Fabric events first, as on the real server.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        // This stub passes null as the block entity, then sets air with no game-mode check, drops
        // or AFTER event, all of which Minecraft's destroyBlock handles.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, null)) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hitResult);
        if (result != InteractionResult.PASS) return result;
        if (!(stack.getItem() instanceof BlockItem blockItem)) return InteractionResult.PASS;
        BlockPos pos = new BlockPlaceContext(player, hand, stack, hitResult).getClickedPos();
        ((ServerLevel) level).setBlock(pos, blockItem.getBlock().defaultBlockState(), 3);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (result != InteractionResult.PASS) return result;
        ThrowableItemProjectile thrown;
        // Only eggs and snowballs have a use here; any other item gives PASS, where Minecraft runs
        // the item's own use.
        if (stack.is(Items.EGG)) thrown = new ThrownEgg(level, player, stack.copyWithCount(1));
        else if (stack.is(Items.SNOWBALL)) thrown = new Snowball(level, player, stack.copyWithCount(1));
        else return InteractionResult.PASS;
        ((ServerLevel) level).addFreshEntity(thrown);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
