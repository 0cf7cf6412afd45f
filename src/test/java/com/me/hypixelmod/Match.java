package com.me.hypixelmod;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A stand-in server with named players, driven as a user would: console commands and ticks. What
 * the players are told is printed by the stand-in and captured here.
 */
class Match {
    private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    static {
        // The real console is kept so output is still shown as well as captured.
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                captured.write(b);
            }
        }, true));
    }

    /**
     * Each Match has its own server, but BedwarsGame's maps are static and outlive it.
     */
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();

    Match(String... names) {
        for (String name : names) server.getPlayerList().placeNewPlayer(new ServerPlayer(server, level, name));
    }

    /** Starts a match and runs the countdown through to the start. */
    static Match started(String... names) {
        Match match = new Match(names);
        match.command("bedwars start");
        match.tick(201);
        return match;
    }

    void command(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Puts the stack in the player's main hand and places it on top of the given block. */
    void place(ServerPlayer player, ItemStack stack, BlockPos floor) {
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        player.gameMode.useItemOn(player, level, player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().equals(name)).findFirst().orElseThrow();
    }

    TeamColor team(String name) {
        return BedwarsGame.playerTeams.get(player(name));
    }

    BlockPos bed(String name) {
        return BedwarsGame.teamBasePositions.get(team(name));
    }

    /** The team's generator drop point, as the game works it out. */
    BlockPos generator(String name) {
        BlockPos offset = BedwarsGame.getTeamGenOffset(team(name));
        // Only x and z of the offset are used. The drop point is always one block above the bed's
        // height.
        return bed(name).offset(offset.getX(), 1, offset.getZ());
    }

    <T extends Entity> List<T> entitiesNear(Class<T> type, BlockPos pos, double radius) {
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(radius, radius, radius));
    }

    int itemsNear(Item item, BlockPos pos) {
        // Counts are summed because dropped items may sit in several entities or merged stacks.
        return entitiesNear(ItemEntity.class, pos, 1.5).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** All that was printed since the last call. */
    static String output() {
        // ByteArrayOutputStream locks itself on write, so nothing printed between toString and
        // reset is lost.
        synchronized (captured) {
            String text = captured.toString();
            captured.reset();
            return text;
        }
    }
}
