/*
 * Drives deaths and damage through started matches and checks what players are told, their game
 * mode, position, inventory and the kill tallies. Each test builds its own Match, reads output
 * through Match.output, which also clears it, and advances time with server ticks, except the
 * reset test, which also waits on wall-clock time. The kill maps are static in BedwarsGame and
 * outlive a match, so tests compare against a count read before the kill rather than against zero.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import org.junit.jupiter.api.Test;

class DeathsTest {
    private static void hit(Match m, ServerPlayer victim, ServerPlayer attacker, float amount) {
        // A player-attack source makes the attacker the source entity, which the kill tally and
        // the ally check read; 30 is more than the 20 health a player starts with, so it kills.
        victim.hurtServer(m.level, m.level.damageSources().playerAttack(attacker), amount);
    }

    private static int count(Map<UUID, Integer> map, ServerPlayer player) {
        // A player with no entry counts as zero.
        return map.getOrDefault(player.getUUID(), 0);
    }

    @Test
    void killedWithBedStandingRespawnsAtBaseWithPermanentItems() {
        Match m = Match.started("Gus", "Hal");
        ServerPlayer gus = m.player("Gus"), hal = m.player("Hal");
        Inventory inv = gus.getInventory();
        inv.setItem(1, new ItemStack(Items.STONE_SWORD));
        inv.setItem(2, new ItemStack(Items.IRON_PICKAXE));
        inv.setItem(3, new ItemStack(Items.RED_WOOL, 16));
        int kills = count(BedwarsGame.killsMap, hal);
        // Clears earlier output so only this death's messages are checked.
        Match.output();

        hit(m, gus, hal, 30);
        String told = Match.output();
        assertTrue(told.contains("[Gus] (title) YOU DIED!"), told);
        assertTrue(gus.isSpectator());
        assertEquals(kills + 1, count(BedwarsGame.killsMap, hal));

        // Any 20 ticks include one multiple of 20 on the started-tick counter, so the sidebar has
        // been refreshed at least once.
        m.tick(20);
        // The sidebar objective is named bw_ plus the first six characters of the killer's UUID
        // string, and its entries are text lines such as Kills: 1.
        Objective sidebar = m.server.getScoreboard().getObjective("bw_" + hal.getUUID().toString().substring(0, 6));
        assertNotNull(sidebar);
        assertTrue(m.server.getScoreboard().listPlayerScores(sidebar).stream()
                .anyMatch(e -> e.owner().equals("Kills: " + (kills + 1))), "the killer's sidebar shows the kill");

        // At 20 + 60 = 80 ticks, four seconds after the death, the player is still a spectator.
        m.tick(60);
        assertTrue(gus.isSpectator(), "still dead after 4 s");
        // At 100 ticks, five seconds, he is back in survival, six blocks along +z from his bed.
        m.tick(20);
        assertEquals(GameType.SURVIVAL, gus.gameMode.getGameModeForPlayer());
        assertEquals(m.bed("Gus").offset(0, 0, 6), gus.blockPosition());

        // Slots 0 to 35 are the hotbar and main inventory; armour and offhand are not looked at.
        List<ItemStack> held = IntStream.range(0, 36).mapToObj(inv::getItem).filter(s -> !s.isEmpty()).toList();
        // The stone sword, iron pickaxe and wool are all gone; the pickaxe is checked below as a
        // wooden one.
        assertTrue(held.stream().noneMatch(s -> s.is(Items.STONE_SWORD) || s.is(Items.IRON_PICKAXE) || s.is(Items.RED_WOOL)), held.toString());
        ItemStack sword = held.stream().filter(s -> s.is(Items.WOODEN_SWORD)).findFirst().orElseThrow();
        ItemLore lore = sword.get(DataComponents.LORE);
        assertNotNull(lore, "the new wooden sword has a lore");
        assertTrue(lore.lines().stream()
                .anyMatch(line -> "Permanent".equals(ChatFormatting.stripFormatting(line.getString()))));
        Holder<Enchantment> efficiency = m.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY);
        ItemStack pickaxe = held.stream().filter(s -> s.is(Items.WOODEN_PICKAXE)).findFirst().orElseThrow();
        // The replacement pickaxe carries Efficiency I.
        assertEquals(1, pickaxe.getEnchantments().getLevel(efficiency));
    }

    @Test
    void killedWithoutBedIsEliminatedAndTheLastTeamEndsTheGame() {
        Match m = Match.started("Ivy", "Jon");
        ServerPlayer ivy = m.player("Ivy"), jon = m.player("Jon");
        int kills = count(BedwarsGame.killsMap, ivy), finals = count(BedwarsGame.finalKillsMap, ivy);
        // Breaking Jon's bed first makes the next kill on Jon a final kill, counted in
        // finalKillsMap and not killsMap.
        assertTrue(ivy.gameMode.destroyBlock(m.bed("Jon")));
        Match.output();

        hit(m, jon, ivy, 30);
        String told = Match.output();
        assertTrue(told.contains("[Jon] You have been eliminated!"), told);
        // With Jon out, Ivy's team is the last left, so she is told the game is over.
        assertTrue(told.contains("[Ivy] Game Over!"), told);
        assertTrue(jon.isSpectator());
        assertEquals(finals + 1, count(BedwarsGame.finalKillsMap, ivy));
        assertEquals(kills, count(BedwarsGame.killsMap, ivy));

        // Ivy's bed still stands, yet her generator's iron does not grow over 120 ticks, six
        // seconds, so drops stop with the game itself.
        int iron = m.itemsNear(Items.IRON_INGOT, m.generator("Ivy"));
        m.tick(120);
        assertEquals(iron, m.itemsNear(Items.IRON_INGOT, m.generator("Ivy")), "the game is over: no more drops");
    }

    @Test
    void theLastTeamStandingWinsAndTheGameResetsFiveSecondsLater() throws InterruptedException {
        Match.output();
        // A match of one player has a single team, so it is won as soon as it starts.
        Match m = Match.started("Kim");
        String told = Match.output();
        assertTrue(told.contains("[Kim] (title) VICTORY!"), told);
        // Shopkeeper mobs stand within 10 blocks of the bed until the reset.
        assertFalse(m.entitiesNear(Mob.class, m.bed("Kim"), 10).isEmpty(), "shopkeepers before the reset");
        // Four seconds of sleep and one tick still come before the five-second reset.
        Thread.sleep(4000);
        m.tick(1);
        assertFalse(Match.output().contains("GAME FULLY RESET"), "not before 5 s");

        // The reset comes from a wall-clock timer through the server queue, so it is polled for
        told = "";
        // Polls every 250 ms for up to 6 more seconds; each tick(1) lets queued server work run,
        // and output is gathered across rounds since output() clears it.
        for (long end = System.currentTimeMillis() + 6000; !told.contains("GAME FULLY RESET") && System.currentTimeMillis() < end; ) {
            Thread.sleep(250);
            m.tick(1);
            told += Match.output();
        }
        assertTrue(told.contains("[Kim] GAME FULLY RESET!"), told);
        assertTrue(m.entitiesNear(Mob.class, m.bed("Kim"), 10).isEmpty(), "shopkeepers removed");
    }

    @Test
    void outsideAMatchTheRespawnedPlayerGetsWoodenToolsForTheToolsHeHad() {
        // The players join without the bedwars start command being run.
        Match m = new Match("Uma", "Vic");
        ServerPlayer uma = m.player("Uma");
        uma.getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
        uma.getInventory().setItem(1, new ItemStack(Items.IRON_AXE));

        hit(m, uma, m.player("Vic"), 30);
        ServerPlayer respawned = m.player("Uma");
        // Looking the name up again finds a different entity than before the death, at the full 20
        // health.
        assertTrue(respawned != uma && respawned.getHealth() == 20f, "a new entity at full health");
        List<ItemStack> held = IntStream.range(0, 36).mapToObj(respawned.getInventory()::getItem).filter(s -> !s.isEmpty()).toList();
        assertEquals(2, held.size(), held.toString());
        Holder<Enchantment> efficiency = m.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY);
        assertEquals(1, held.stream().filter(s -> s.is(Items.WOODEN_PICKAXE)).findFirst().orElseThrow().getEnchantments().getLevel(efficiency));
        assertTrue(held.stream().anyMatch(s -> s.is(Items.WOODEN_AXE)), held.toString());
    }

    @Test
    void anAllysHitDoesNoDamageButAnEnemysDoes() {
        // Nine players over eight colours put at least two on one team; the test expects RED to
        // hold exactly two.
        String[] names = {"Lia", "Max", "Ned", "Ola", "Pam", "Quin", "Rex", "Sue", "Tom"};
        Match m = Match.started(names);
        List<ServerPlayer> red = Arrays.stream(names).map(m::player).filter(p -> BedwarsGame.playerTeams.get(p) == TeamColor.RED).toList();
        ServerPlayer enemy = Arrays.stream(names).map(m::player).filter(p -> BedwarsGame.playerTeams.get(p) != TeamColor.RED).findFirst().orElseThrow();
        assertEquals(2, red.size());
        ServerPlayer victim = red.get(0);

        // A 5-point hit from the teammate is cancelled in full, leaving 20 health; the same hit
        // from an enemy takes it to 15.
        hit(m, victim, red.get(1), 5);
        assertEquals(20f, victim.getHealth(), "an ally does no damage");
        hit(m, victim, enemy, 5);
        assertEquals(15f, victim.getHealth(), "an enemy does");
    }
}
