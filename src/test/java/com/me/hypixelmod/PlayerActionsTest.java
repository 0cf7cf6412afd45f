/*
 * Checks block breaking, block placing, the trapped-chest tower, TNT, the bridge egg and the
 * Bedbug through the same server calls a player's actions cause: destroyBlock, useItemOn through
 * Match.place, and useItem. Each test reads the resulting block states or entities right away or
 * after a set number of server ticks. The shared match is started once before all tests and its
 * blocks are read through at().
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * What players do during a match. The actions that leave the match running share one match; the
 * bed break, which needs its own, runs last since a new start replaces the shared game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerActionsTest {
    /**
     * Static so every test in the class sees the one match started in startSharedMatch.
     */
    private static Match match;

    @BeforeAll
    static void startSharedMatch() {
        match = Match.started("Cal", "Dee");
    }

    private static BlockState at(BlockPos pos) {
        return match.level.getBlockState(pos);
    }

    private static Block woolOf(Match m, String name) {
        // The team's wool item is a BlockItem, and its block is what towers and bridges are
        // compared against.
        return ((BlockItem) m.team(name).getWoolItem()).getBlock();
    }

    /** Puts a named item in the main hand and uses it. */
    private static void use(ServerPlayer player, Item item, String name) {
        ItemStack stack = new ItemStack(item);
        // The custom name becomes the hover name the mod's callbacks compare with Bridge Egg and
        // Bedbug.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        // useItem fires the item-use callback, the path a right-click in the air takes.
        player.gameMode.useItem(player, match.level, player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
    }

    /**
     * Unannotated tests get JUnit's lower default order, so this one runs after them all.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void breakingAnEnemyBedAnnouncesItAndStopsThatTeamsGenerator() {
        Match m = Match.started("Eve", "Fay");
        Match.output();
        // Eve breaking Fay's bed is announced to both players, with the team's enum name in upper
        // case.
        assertTrue(m.player("Eve").gameMode.destroyBlock(m.bed("Fay")));
        String told = Match.output();
        assertTrue(told.contains("[Fay] The " + m.team("Fay").name() + " Bed was destroyed by Eve!"), told);
        assertTrue(told.contains("[Eve] The " + m.team("Fay").name() + " Bed was destroyed by Eve!"), told);

        int fayIron = m.itemsNear(Items.IRON_INGOT, m.generator("Fay"));
        int eveIron = m.itemsNear(Items.IRON_INGOT, m.generator("Eve"));
        m.tick(120);
        // Over 120 ticks Fay's generator adds no iron, while Eve's, whose bed stands, still does.
        assertEquals(fayIron, m.itemsNear(Items.IRON_INGOT, m.generator("Fay")), "no iron without a bed");
        assertTrue(m.itemsNear(Items.IRON_INGOT, m.generator("Eve")) > eveIron, "the other team still gets iron");
    }

    @Test
    void mapBlocksCannotBeBrokenButPlacedWoolCan() {
        ServerPlayer dee = match.player("Dee");
        BlockPos floor = match.bed("Dee").offset(-3, -1, 3);
        // The end stone under the base is map terrain, never recorded as placed, so breaking it is
        // refused.
        assertFalse(dee.gameMode.destroyBlock(floor));
        assertTrue(at(floor).is(Blocks.END_STONE));

        // Any player may place any wool; the red wool goes on top of the clicked floor block and,
        // being recorded as placed, can be broken.
        match.place(dee, new ItemStack(Items.RED_WOOL, 8), floor);
        BlockPos wool = floor.above();
        assertTrue(at(wool).is(Blocks.RED_WOOL));
        assertTrue(dee.gameMode.destroyBlock(wool));
        assertTrue(at(wool).isAir());
    }

    @Test
    void trappedChestRaisesATeamWoolTowerLayerByLayer() {
        ServerPlayer cal = match.player("Cal");
        BlockPos base = match.bed("Cal").offset(0, 0, 3);
        Block wool = woolOf(match, "Cal");
        ItemStack chests = new ItemStack(Items.TRAPPED_CHEST, 2);
        // Clicking the top of base.below() makes base the clicked position, where the tower rises
        // from.
        match.place(cal, chests, base.below());
        // The callback uses one chest by hand and stops vanilla placement, so one of the two is
        // left and no chest block appears.
        assertEquals(1, chests.getCount(), "one chest used up");
        assertFalse(at(base).is(Blocks.TRAPPED_CHEST), "the chest itself is not placed");

        // One tick builds one layer: the ring at height 0 exists but height 1 is still air.
        match.tick(1);
        assertTrue(at(base.offset(1, 0, 0)).is(wool), "bottom layer after one tick");
        assertTrue(at(base.offset(1, 1, 0)).isAir(), "only the bottom layer after one tick");

        // Five more ticks make six, the full height; the four side walls, one corner and the
        // ladder are checked on each layer, and height 6 stays air.
        match.tick(5);
        for (int y = 0; y < 6; y++) {
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}}) {
                assertTrue(at(base.offset(d[0], y, d[1])).is(wool), "wall at height " + y);
            }
            assertTrue(at(base.offset(0, y, 0)).is(Blocks.LADDER), "ladder at height " + y);
        }
        assertTrue(at(base.offset(1, 6, 0)).isAir(), "six layers high");
    }

    @Test
    void placedTntBlowsUpAfterFourSeconds() {
        ServerPlayer dee = match.player("Dee");
        BlockPos floor = match.bed("Dee").offset(3, -1, 9);
        BlockPos tnt = floor.above();
        // A wool block next to the TNT shows that the blast also breaks placed blocks.
        match.place(dee, new ItemStack(Items.RED_WOOL), floor.offset(-1, 0, 0));
        match.place(dee, new ItemStack(Items.TNT), floor);
        assertTrue(at(tnt).is(((BlockItem) Items.TNT).getBlock()));

        // At 70 ticks, 3.5 s, the TNT block is still there; by 80 ticks, the four seconds set when
        // it was placed, it and the wool are gone.
        match.tick(70);
        assertTrue(at(tnt).is(((BlockItem) Items.TNT).getBlock()), "not yet at 3.5 s");
        match.tick(10);
        assertTrue(at(tnt).isAir(), "the TNT is gone");
        assertTrue(at(tnt.offset(-1, 0, 0)).isAir(), "the wool next to it is blown up");
    }

    @Test
    void bridgeEggLaysTheThrowersWoolBeyondTheBase() {
        ServerPlayer cal = match.player("Cal");
        cal.setYRot(0); // south, off the end of the base floor
        BlockPos feet = cal.blockPosition();
        assertTrue(at(feet.offset(0, -1, 5)).isAir(), "the base floor ends 4 blocks ahead");
        // The thrown egg entity is what the entity-load callback picks up by its name.
        use(cal, Items.EGG, "Bridge Egg");
        // After 30 ticks the wool runs 21 blocks, from 5 to 25 ahead along +z, one below foot
        // level.
        match.tick(30);
        for (int dz = 5; dz <= 25; dz++) {
            assertTrue(at(feet.offset(0, -1, dz)).is(woolOf(match, "Cal")), "wool " + dz + " blocks ahead");
        }
    }

    @Test
    void bedbugPutsASilverfishAtTheThrower() {
        ServerPlayer dee = match.player("Dee");
        // None before, and exactly one within a block of Dee straight after the use, with no tick
        // between.
        assertTrue(match.entitiesNear(Silverfish.class, dee.blockPosition(), 1).isEmpty());
        use(dee, Items.SNOWBALL, "Bedbug");
        assertEquals(1, match.entitiesNear(Silverfish.class, dee.blockPosition(), 1).size());
    }
}
