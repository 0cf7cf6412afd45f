/*
 * Connects a Fabric server to one BedwarsGame held in a static field. The bedwars start command
 * builds a new game from the players online at that moment and starts its countdown; the other
 * subcommands act on the current game, and fullclear discards it. The server tick drives the game,
 * and the block, item, entity, death and damage callbacks route player actions into it only while
 * isRunning holds; otherwise they let vanilla behaviour through. The player team map and the kill
 * tallies are static state in BedwarsGame that these callbacks read and update.
 */
package com.me.hypixelmod;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;

/**
 * The mod's entry point. It keeps the current game, runs it from the server tick and joins the
 * players' actions to it while it is started.
 */
public class HypixelMod implements ModInitializer {
    /**
     * Null before the first start and after fullclear; every handler except start checks it,
     * directly or through isRunning, before touching the game.
     */
    private static BedwarsGame game;
    /**
     * Counts only ticks in which the game is started; the per-second logic fires on each multiple
     * of 20.
     */
    private static int startedTicks = 0;

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("bedwars")
                        .then(Commands.literal("start").executes(context -> {
                            MinecraftServer server = context.getSource().getServer();
                            // Assigning a new game replaces any earlier one without calling
                            // fullClear on it.
                            game = new BedwarsGame(server, server.getPlayerList().getPlayers());
                            game.startCountdown();
                            return 1;
                        }))
                        .then(adminCommand("diamond2", BedwarsGame::forceDiamondTier2))
                        .then(adminCommand("emerald2", BedwarsGame::forceEmeraldTier2))
                        .then(adminCommand("diamond3", BedwarsGame::forceDiamondTier3))
                        .then(adminCommand("breakbeds", BedwarsGame::forceBedDestruction))
                        .then(adminCommand("fullclear", g -> clearGame()))));

        // The game runs every tick; the trap check runs every tick and the per-second logic (sidebar,
        // bed inactivity timers, win checks) every 20 ticks while the match is on.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (game == null) return;
            game.onServerTick();
            // Until the game reports started, onServerTick is still called but the per-player and
            // per-second steps are skipped, and every action callback below passes.
            if (!game.isStarted()) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                BedwarsGame.BedWarsGameEvents.onPlayerTick(player);
            }
            // Pre-increment makes the first started tick count as 1, so tickSecondLogic runs on
            // the 20th, 40th and later started ticks; after 45 started ticks in all it has run
            // twice.
            if (++startedTicks % 20 == 0) game.tickSecondLogic();
        });

        BedwarsGame.BedWarsShopMenu.registerDeathHandler();
        registerPlayerActions();
        registerDeaths();
    }

    /** Without a game the command does nothing. */
    private static LiteralArgumentBuilder<CommandSourceStack> adminCommand(String name, Consumer<BedwarsGame> action) {
        // Returns 1 whether or not a game exists, so a skipped action is not reported as a
        // failure.
        return Commands.literal(name).executes(context -> {
            if (game != null) action.accept(game);
            return 1;
        });
    }

    /**
     * Needs both a game and its started flag, so the countdown phase counts as not running.
     */
    private static boolean isRunning() {
        return game != null && game.isStarted();
    }

    private static void registerPlayerActions() {
        // Beds can always be broken; any other block only where a player placed it
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            // Returning true lets the break go ahead and false cancels it; outside a running game
            // every block may be broken.
            if (!isRunning()) return true;
            // A non-null team means this position is that team's bed; the game is told before
            // vanilla removes the block.
            TeamColor bedTeam = game.getTeamFromBedPos(pos);
            if (bedTeam != null) {
                game.onBedBroken(bedTeam, (ServerPlayer) player);
                return true;
            }
            // Blocks never recorded as placed, such as the map's terrain, are refused.
            return game.isPlayerPlacedBlock(pos);
        });

        // A trapped chest is used up by the pop-up tower instead of being placed
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            ItemStack stack = player.getItemInHand(hand);
            // Only block items during a match are handled; PASS lets vanilla use carry on
            // untouched.
            if (!isRunning() || !(stack.getItem() instanceof BlockItem blockItem)) return InteractionResult.PASS;
            // For a click on the top face of a solid block, getClickedPos is the cell above it,
            // where the block would go.
            BlockPos pos = new BlockPlaceContext(player, hand, stack, hitResult).getClickedPos();
            // The position is recorded before vanilla places anything, so the block can later be
            // broken and removed by fullClear.
            BedwarsGame.onBlockPlaced((ServerLevel) level, (ServerPlayer) player, pos, blockItem.getBlock().defaultBlockState());
            // SUCCESS ends the interaction so vanilla never places the chest, and the stack is
            // shrunk by hand instead; a stack of 2 keeps 1.
            if (stack.is(Items.TRAPPED_CHEST)) {
                stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
            // 80 ticks is four seconds at 20 ticks a second; PASS still lets vanilla place the TNT
            // block itself.
            if (stack.is(Items.TNT)) game.startTNTExplosion(pos, 80);
            return InteractionResult.PASS;
        });

        // The Bedbug is still thrown as a snowball
        UseItemCallback.EVENT.register((player, level, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            // Only an exact hover name of Bedbug matches, so a snowball named anything else is
            // thrown plainly.
            if (isRunning() && stack.is(Items.SNOWBALL) && stack.getHoverName().getString().equals("Bedbug")) {
                game.startBedbug((ServerPlayer) player);
            }
            return InteractionResult.PASS;
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // The bridge starts from the egg entity as it enters the world, using the owner's
            // team; an egg from a player without a team is left to vanilla.
            if (isRunning() && entity instanceof ThrownEgg egg && egg.getItem().getHoverName().getString().equals("Bridge Egg")
                    && egg.getOwner() instanceof ServerPlayer owner && BedwarsGame.playerTeams.containsKey(owner)) {
                game.startBridgeEgg(egg, BedwarsGame.playerTeams.get(owner));
            }
        });
    }

    private static void registerDeaths() {
        // The game handles its players' deaths itself, so the vanilla death is cancelled
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Returning true lets the vanilla death go ahead for anything that is not a team
            // player in a running match.
            if (!isRunning() || !(entity instanceof ServerPlayer victim) || !BedwarsGame.playerTeams.containsKey(victim)) return true;
            if (source.getEntity() instanceof ServerPlayer killer && killer != victim) {
                // The victim's bed decides the tally: with it standing the kill is ordinary,
                // without it a final kill. Self-inflicted deaths and non-player killers add
                // nothing.
                Map<UUID, Integer> kills = BedwarsGame.teamHasBed(BedwarsGame.playerTeams.get(victim))
                        ? BedwarsGame.killsMap : BedwarsGame.finalKillsMap;
                kills.merge(killer.getUUID(), 1, Integer::sum);
            }
            // The tally is taken first, from the bed state as it stands before the game handles
            // the death.
            game.onPlayerDeadlyDamage(victim, source.getEntity(), source.getLocalizedDeathMessage(victim));
            // False cancels the vanilla death, so the same player entity is kept for the game's
            // own respawn or elimination.
            return false;
        });

        // Damage is cancelled only when a living attacker and a player victim are allies by
        // isAllyEntity during a running match; all other damage, including from non-living
        // sources, goes through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !(isRunning()
                && entity instanceof ServerPlayer victim && source.getEntity() instanceof LivingEntity attacker
                && game.isAllyEntity(attacker, victim)));
    }

    /** Clears the current game's blocks and entities and forgets it, so another can start. */
    public static void clearGame() {
        // fullClear runs only when a game exists, and before the field is nulled so it still has
        // the game to clear.
        if (game != null) game.fullClear();
        game = null;
    }
}
