/*
 * Starts one match for Gus and Hal before all tests and keeps it in a field, which the per-class
 * lifecycle allows. Every test advances that same match with match.tick, so ticks and drops pile
 * up across tests and no test sees a fresh world. Results are read back from the world: items near
 * a block, the names of armour stands near the two targets, the player's sidebar objective and
 * player health.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.PlayerScoreEntry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** A running match, driven by server ticks and the admin commands. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RunningMatchTest {
    static final BlockPos DIAMOND_TARGET = new BlockPos(40, 65, 40);
    static final BlockPos EMERALD_TARGET = new BlockPos(0, 65, -10);
    private Match match;
    private String mapName;

    @BeforeAll
    void startMatch() {
        // Output is read and dropped first, so the search below runs on what this start prints.
        Match.output();
        match = Match.started("Gus", "Hal");
        // \\w+ stops at the first character that is not a letter, digit or underscore. If nothing
        // matches, find() is false and the setup fails, and every test with it.
        Matcher picked = Pattern.compile("Random Map Selected: (\\w+)!").matcher(Match.output());
        assertTrue(picked.find());
        mapName = picked.group(1);
    }

    private static String text(ArmorStand stand) {
        return ChatFormatting.stripFormatting(stand.getCustomName().getString());
    }

    /**
     * Plain texts of named armour stands within 2 blocks of the target. Unnamed stands are
     * filtered out before text() reads a name without a null check.
     */
    static List<String> hologramTexts(Match match, BlockPos target) {
        return match.entitiesNear(ArmorStand.class, target, 2).stream()
                .filter(s -> s.getCustomName() != null).map(RunningMatchTest::text).toList();
    }

    @Test
    void generatorsDropAtEachStandingBedAndAtTheTargets() {
        // Counts are taken before ticking and only the increase is checked, since other tests tick
        // the same match and leave drops here too.
        BlockPos base = match.generator("Gus");
        int iron = match.itemsNear(Items.IRON_INGOT, base), gold = match.itemsNear(Items.GOLD_INGOT, base);
        int diamonds = match.itemsNear(Items.DIAMOND, DIAMOND_TARGET), emeralds = match.itemsNear(Items.EMERALD, EMERALD_TARGET);

        // 4200 ticks hold 70 iron drops, 21 gold drops, 7 diamond drops and 6 emerald drops at tier I
        match.tick(4200);

        // 70 drops giving 210 ingots means 3 iron per drop. The other resources count one item per
        // drop, on average one drop every 60, 200, 600 and 700 ticks for iron, gold, diamond and
        // emerald.
        assertEquals(iron + 210, match.itemsNear(Items.IRON_INGOT, base));
        assertEquals(gold + 21, match.itemsNear(Items.GOLD_INGOT, base));
        assertEquals(diamonds + 7, match.itemsNear(Items.DIAMOND, DIAMOND_TARGET));
        assertEquals(emeralds + 6, match.itemsNear(Items.EMERALD, EMERALD_TARGET));
    }

    @Test
    void hologramsSpinAndCountDown() {
        // The spinning part is the stand with an item on its head; if no such stand is within 2
        // blocks, the test fails here.
        ArmorStand head = match.entitiesNear(ArmorStand.class, DIAMOND_TARGET, 2).stream()
                .filter(s -> !s.getItemBySlot(EquipmentSlot.HEAD).isEmpty())
                .findFirst().orElseThrow();
        assertTrue(hologramTexts(match, DIAMOND_TARGET).contains("Diamond Tier I"), hologramTexts(match, DIAMOND_TARGET).toString());
        assertTrue(hologramTexts(match, EMERALD_TARGET).contains("Emerald Tier I"));

        // Yaw and countdown are both read before and after 20 ticks, one second of game time; if
        // either stays the same, the test fails.
        float yaw = head.getHeadPose().y();
        String timer = hologramTexts(match, DIAMOND_TARGET).stream().filter(t -> t.startsWith("Next diamond in")).findFirst().orElseThrow();
        match.tick(20);
        assertNotEquals(yaw, head.getHeadPose().y());
        String later = hologramTexts(match, DIAMOND_TARGET).stream().filter(t -> t.startsWith("Next diamond in")).findFirst().orElseThrow();
        assertNotEquals(timer, later);
        assertTrue(later.matches("Next diamond in \\d+s"), later);
    }

    @Test
    void sidebarShowsTheLoadedMapKillsAndTeams() {
        match.tick(20);
        ServerPlayer gus = match.player("Gus");
        // The objective name is bw_ plus the first six characters of the player's UUID string, so
        // a UUID starting 1a2b3c4d gives bw_1a2b3c.
        var objective = match.server.getScoreboard().getObjective("bw_" + gus.getUUID().toString().substring(0, 6));
        List<String> lines = match.server.getScoreboard().listPlayerScores(objective).stream()
                .map(PlayerScoreEntry::owner).map(ChatFormatting::stripFormatting).toList();

        // Turns the team constant into its sidebar form, for example RED into Red.
        String team = match.team("Gus").name().charAt(0) + match.team("Gus").name().substring(1).toLowerCase();
        assertTrue(lines.containsAll(List.of("Bedwars", "Map: " + mapName, "Kills: 0", "Final Kills: 0", team + ": ✓")), lines.toString());
    }

    @Test
    void survivorsWithFoodRegenerateSlowly() {
        ServerPlayer gus = match.player("Gus");
        gus.setHealth(10f);
        // Regeneration at amplifier 1, that is level II, for 200 ticks; one tick later it must
        // still be on Gus.
        gus.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, true));
        match.tick(1);
        assertTrue(gus.hasEffect(MobEffects.REGENERATION), "golden-apple regeneration is left to run");
        assertFalse(match.server.overworld().getGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION));
        match.tick(80);
        assertEquals(11f, gus.getHealth());
    }

    @Test
    void noRegenerationOutOfSurvivalOnLowFoodOrAtFullHealth() {
        ServerPlayer hal = match.player("Hal");
        hal.setHealth(10f);
        hal.setGameMode(GameType.ADVENTURE);
        match.tick(80);
        assertEquals(10f, hal.getHealth());

        // Survival is restored first, so that in this step only the food level of 17 can block
        // healing.
        hal.setGameMode(GameType.SURVIVAL);
        hal.getFoodData().setFoodLevel(17);
        match.tick(80);
        assertEquals(10f, hal.getHealth());

        hal.getFoodData().setFoodLevel(20);
        hal.setHealth(20f);
        match.tick(80);
        assertEquals(20f, hal.getHealth());
    }
}
