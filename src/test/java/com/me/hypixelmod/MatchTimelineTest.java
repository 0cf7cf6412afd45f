/*
 * Both tests start their own two-player match, read announcements through Match.output and read
 * generator tiers from the hologram text at the diamond and emerald targets defined in
 * RunningMatchTest. One runs the clock forward through each timed event; the other reaches the
 * same states at once through the bedwars admin subcommands and ends by clearing the game.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The match timeline and the admin commands, each on a match of its own. */
class MatchTimelineTest {
    @Test
    void timelineRaisesTheTiersAndBreaksAllBeds() {
        // Drops output left by earlier tests, which share the captured stream.
        Match.output();
        Match timeline = Match.started("Ivy", "Jon");
        BlockPos base = timeline.generator("Ivy");

        // From here the waits add up to 5999, 12000, 18000 and 24000 ticks, one event every 6000
        // ticks, or 300 s at 20 ticks a second.
        timeline.tick(5999);
        assertTrue(Match.output().contains("[Ivy] DIAMOND GENERATORS → TIER 2"));
        int diamonds = timeline.itemsNear(Items.DIAMOND, RunningMatchTest.DIAMOND_TARGET);
        // Within this 501-tick window at tier II exactly one new diamond lands at the target.
        timeline.tick(501);
        assertEquals(diamonds + 1, timeline.itemsNear(Items.DIAMOND, RunningMatchTest.DIAMOND_TARGET), "a diamond every 501 ticks at tier II");

        timeline.tick(5500);
        assertTrue(Match.output().contains("[Ivy] EMERALD GENERATORS → TIER 2 (30s)"));
        timeline.tick(6000);
        assertTrue(Match.output().contains("[Ivy] DIAMOND GENERATORS → TIER 3 (15s)"));
        assertTrue(RunningMatchTest.hologramTexts(timeline, RunningMatchTest.DIAMOND_TARGET).contains("Diamond Tier III"));
        assertTrue(RunningMatchTest.hologramTexts(timeline, RunningMatchTest.EMERALD_TARGET).contains("Emerald Tier II"));

        timeline.tick(6000);
        assertTrue(Match.output().contains("[Ivy] All beds have been destroyed!"));
        // Iron at Ivy's generator stays the same over 120 ticks once every bed is gone.
        int iron = timeline.itemsNear(Items.IRON_INGOT, base);
        timeline.tick(120);
        assertEquals(iron, timeline.itemsNear(Items.IRON_INGOT, base), "no iron once the beds are gone");
    }

    @Test
    void adminCommandsDriveTheMatch() {
        Match admin = Match.started("Kim", "Lou");
        Match.output();

        admin.command("bedwars diamond2");
        admin.command("bedwars emerald2");
        // The holograms change at once, with no tick in between.
        assertTrue(RunningMatchTest.hologramTexts(admin, RunningMatchTest.DIAMOND_TARGET).contains("Diamond Tier II"));
        assertTrue(RunningMatchTest.hologramTexts(admin, RunningMatchTest.EMERALD_TARGET).contains("Emerald Tier II"));
        admin.command("bedwars diamond3");
        assertTrue(RunningMatchTest.hologramTexts(admin, RunningMatchTest.DIAMOND_TARGET).contains("Diamond Tier III"));
        String told = Match.output();
        assertTrue(told.contains("[Kim] DIAMOND GENERATORS FORCED TO TIER 2!") && told.contains("[Kim] EMERALD GENERATORS FORCED TO TIER 2!")
                && told.contains("[Kim] DIAMOND GENERATORS FORCED TO TIER 3!"), told);

        admin.command("bedwars breakbeds");
        assertTrue(Match.output().contains("[Kim] ALL BEDS HAVE BEEN DESTROYED!"));
        // After breakbeds Kim's generator adds no iron over 120 ticks.
        int iron = admin.itemsNear(Items.IRON_INGOT, admin.generator("Kim"));
        admin.tick(120);
        assertEquals(iron, admin.itemsNear(Items.IRON_INGOT, admin.generator("Kim")));

        ServerPlayer kim = admin.player("Kim");
        // The wool lands one block above this floor cell and becomes a player-placed block that
        // fullclear must remove.
        BlockPos floor = admin.bed("Kim").offset(2, -1, 2);
        admin.place(kim, new ItemStack(Items.RED_WOOL, 4), floor);
        assertFalse(admin.level.getBlockState(floor.above()).isAir());

        admin.command("bedwars fullclear");
        assertTrue(Match.output().contains("[Kim] GAME FULLY RESET! All placed blocks removed."));
        assertTrue(admin.level.getBlockState(floor.above()).isAir(), "placed blocks are removed");
        assertTrue(admin.entitiesNear(Mob.class, admin.bed("Kim"), 12).isEmpty(), "non-player entities are removed");
        // 200 ticks pass with no game; the admin command then finds the field null and prints
        // nothing.
        admin.tick(200);
        admin.command("bedwars diamond2");
        assertEquals("", Match.output(), "without a game the commands do nothing");
    }
}
