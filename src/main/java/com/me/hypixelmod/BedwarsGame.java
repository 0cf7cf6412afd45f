/*
 * Runs a team bed-wars match: startCountdown clears a fixed area and pastes a random bundled map
 * plus a lobby. startGame then finds colored beds, assigns teams round-robin, and spawns
 * shopkeepers and generator holograms. onServerTick drives drops, respawns, tier upgrades and
 * helpers on every tick. A team keeps its bed while its color is a key of cachedBeds; once that
 * entry is gone, its players' next deaths eliminate them. Most state lives in static maps shared
 * with the nested menu, forge and trap classes, so later games reuse them unless startGame clears
 * them. Shop menus treat a slot click as a purchase paid from the player's inventory.
 */
package com.me.hypixelmod;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.Rotations;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance runs one match. Its instance lists hold that match's holograms and tracked helpers,
 * while the static fields outlive it and are shared with the nested classes.
 */
public class BedwarsGame {
    /**
     * Parsed JSON of the current map. It is static so the static getTeamGenOffset can read it, and
     * every offset lookup assumes loadMapConfig has already set it.
     */
    private static MapConfig currentMapConfig;
    /**
     * World positions filled from the map config by loadMapConfig. Each position gets one diamond
     * per drop cycle and its own hologram set.
     */
    private final List<BlockPos> diamondGenTargets = new ArrayList<>();
    /**
     * Emerald counterpart of diamondGenTargets, rebuilt on every map load.
     */
    private final List<BlockPos> emeraldGenTargets = new ArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(BedwarsGame.class);

    private final MinecraftServer server;
    /**
     * Match roster, replaced by a copy in the constructor and shuffled in place by assignTeams.
     * Broadcasts, custom regeneration, sidebars and the completeness win check loop over this list
     * rather than over every online player.
     */
    public static List<ServerPlayer> players = new ArrayList<>();
    /**
     * Team of each player object, cleared at every game start. A player missing here has no team,
     * so team lookups return null and the upgrade and trap handlers skip that player.
     */
    static final Map<ServerPlayer, TeamColor> playerTeams = new HashMap<>();
    /**
     * Bed head position of every team that still holds a bed. Whether a team is a key here is the
     * 'has bed' test used by respawn, resource drops, forges, the sidebar and every win check.
     */
    private static final Map<TeamColor, BlockPos> cachedBeds = new HashMap<>();
    /**
     * Positions recorded from player placement and bridge eggs. It is static so the static
     * onBlockPlaced can add to it, and fullClear turns each position back into air.
     */
    private static final Set<BlockPos> placedBlocks = new HashSet<>();
    /**
     * Every position inside the lobby template's bounding box, collected while pasting so that
     * startGame can replace them all with air.
     */
    private final Set<BlockPos> spawnStructureBlocks = new HashSet<>();
    /**
     * Upgrade state of each team, created empty on first lookup and cleared at game start.
     */
    private static final Map<TeamColor, TeamUpgradeState> teamUpgrades = new HashMap<>();
    /**
     * Bed head position of each team, used by the trap proximity check. registerBed fills it
     * alongside cachedBeds, but losing a bed removes the team only from cachedBeds, so the entry
     * here stays.
     */
    public static final Map<TeamColor, BlockPos> teamBasePositions = new HashMap<>();

    /**
     * Never returns null: the first lookup for a team stores a fresh state with every level at
     * zero, and later lookups return that same object.
     */
    public static TeamUpgradeState getTeamUpgrades(TeamColor team) {
        return teamUpgrades.computeIfAbsent(team, k -> new TeamUpgradeState());
    }


    /**
     * Generator display stands built by initializeGeneratorHolograms. Heads spin every tick,
     * titles change on tier upgrades, and timers are rewritten once a second.
     */
    private final List<ArmorStand> spinningHeads = new ArrayList<>();
    private final List<ArmorStand> titleHolograms = new ArrayList<>();
    private final List<ArmorStand> timerHolograms = new ArrayList<>();
    /**
     * Helpers ticked by onServerTick. Each list drops its finished entries before the rest are
     * ticked.
     */
    private final List<BridgeEgg> activeBridgeEggs = new ArrayList<>();
    private final List<TNTExplosion> activeTNTs = new ArrayList<>();
    private final List<Bedbug> activeBedbugs = new ArrayList<>();
    private final List<TeamProtector> teamProtectors = new ArrayList<>();
    /**
     * Static flags shared with the static win checks. started gates game ticking and checks, and
     * isGameOver stops a second outcome from firing after the first.
     */
    private static boolean started = false;
    private static boolean isGameOver = false;
    private static boolean upgradeTickHandlersRegistered = false;
    /**
     * Map name shown on the sidebar, overwritten from the config on every successful load.
     */
    public static String currentMapName = "Airshow";
    private final static Map<UUID, String> playerObjectives = new HashMap<>();
    /**
     * Wall-clock milliseconds at which a team with a bed was first seen with no living member.
     * tickSecondLogic removes the bed once 5000 ms have passed.
     */
    private final static Map<TeamColor, Long> emptyBedTimers = new HashMap<>();
    /**
     * Read by sendSidebar per player UUID; a missing entry shows as 0.
     */
    public static Map<UUID, Integer> killsMap = new HashMap<>();
    public static Map<UUID, Integer> finalKillsMap = new HashMap<>();
    /**
     * Set in startGame so static methods such as triggerVictory can reach the server. It stays
     * null until a game has started, and those methods skip their server work while it is null.
     */
    private static MinecraftServer staticServer;
    /**
     * Picks uniformly among availableMaps: with four names, nextInt(4) yields 0 to 3, so each map
     * has a one-in-four chance.
     */
    private String getRandomMapFileName() {
        if (availableMaps.length == 0) return "airshow.json";

        // Generate a random index between 0 and the length of the array - 1
        int randomIndex = new Random().nextInt(availableMaps.length);

        // Return the exact string filename to pass into loadMapConfig
        return availableMaps[randomIndex];
    }
    /**
     * Resource file names under data/hypixelmod/maps/ that loadMapConfig reads. A name with no
     * matching resource falls back to airshow.json.
     */
    private final String[] availableMaps = {
            "airshow.json",
            "cascade.json",
            "toro.json",
            "waterfall.json"
    };
    /**
     * Seconds left before each dead player respawns. tickRespawnQueue lowers the values once a
     * second and removes a player when the count reaches zero.
     */
    private final Map<ServerPlayer, Integer> respawnQueue = new HashMap<>();

    /**
     * Schedules a power-4 explosion at pos, ticks server ticks from now. For example, ticks = 80
     * goes off four seconds later at 20 ticks a second.
     */
    public void startTNTExplosion(BlockPos pos, int ticks) {
        activeTNTs.add(new TNTExplosion(pos, ticks));
    }

    /**
     * Purging before ticking means an explosion fires on the tick its counter reaches zero and
     * leaves the list on the next call, so it never goes off twice.
     */
    private void tickTNTs() {
        activeTNTs.removeIf(TNTExplosion::isExploded);
        for (TNTExplosion tnt : activeTNTs) {
            tnt.tick();
        }
    }
    /**
     * Countdown for one block position. It reads the outer server field, so only a BedwarsGame
     * instance can create it.
     */
    private class TNTExplosion {
        private final BlockPos pos;
        private int ticksLeft;

        TNTExplosion(BlockPos pos, int ticksLeft) {
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }

        /**
         * Fires once: after ticksLeft reaches zero, tickTNTs removes this entry before it can tick
         * again.
         */
        void tick() {
            ticksLeft--;
            if (ticksLeft <= 0) {
                ServerLevel level = server.overworld();
                // The block at pos is cleared first, so the blast starts from an empty space. Flag
                // 3 updates neighbouring blocks and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                // Centred in the block, with power 4 and no source entity. BLOCK interaction lets
                // the blast destroy blocks.
                level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.0f, Level.ExplosionInteraction.BLOCK);
            }
        }

        boolean isExploded() {
            return ticksLeft <= 0;
        }
    }

    /**
     * Pre-game countdown state read by onServerTick; startCountdown sets it to 10 seconds.
     */
    private boolean countdownActive = false;
    /**
     * Ticks since the countdown or the game began. startGame resets it, and the fixed milestones
     * in onServerTick compare against it.
     */
    private int gameTicksElapsed = 0;
    private int countdownSecondsLeft = 10;
    /**
     * Ticks left until the next diamond or emerald drop, counted down each game tick and refilled
     * from the current tier.
     */
    private int diamondSpawnCooldownTicks = 0;
    private int emeraldSpawnCooldownTicks = 0;

    /**
     * Head yaw shared by all spinning generator heads, kept between 0 and 360.
     */
    private float currentAnimationYaw = 0.0f;

    /**
     * Generator tiers: diamond goes from 1 to 3 and emerald from 1 to 2. Both are read by the
     * cooldown resets and the hologram titles.
     */
    private int diamondTier = 1;
    private int emeraldTier = 1;

    /**
     * Returns the offset from a team's bed head to its spawn point, read from teamSpawnOffsets. It
     * tries the exact key, then the lowercase key, then "RED" and "red"; an entry with fewer than
     * three numbers counts as missing. The result is rotated only when the exact uppercase key is
     * absent. So a map listing only "RED" = [3,0,-2] gives YELLOW the rotated (2,0,3), and a
     * lowercase "yellow" entry is rotated too. A map config must be loaded, and the result is
     * never null.
     */
    public BlockPos getTeamSpawnOffset(TeamColor team) {
        // 1. Grab the raw list directly using the team name (e.g., "RED")
        List<Integer> rawOffset = currentMapConfig.teamSpawnOffsets.get(team.name());

        // 2. If the specific team config is missing, fallback or use lowercase check
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamSpawnOffsets.get(team.name().toLowerCase());
        }
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamSpawnOffsets.get("RED");
            if (rawOffset == null || rawOffset.size() < 3) {
                rawOffset = currentMapConfig.teamSpawnOffsets.get("red");
            }
        }

        // 3. If unrecoverable, return empty
        if (rawOffset == null || rawOffset.size() < 3) {
            // Every lookup failed, so the spawn lands exactly on the bed head position.
            return new BlockPos(0, 0, 0);
        }

        // 4. Create the absolute starting anchor point
        BlockPos baseOffset = new BlockPos(
                rawOffset.get(0),
                rawOffset.get(1),
                rawOffset.get(2)
        );

        // 5. Rotate the offset for non-RED teams that have no entry under their exact name
        if (team != TeamColor.RED && !currentMapConfig.teamSpawnOffsets.containsKey(team.name())) {
            return rotateOffsetForTeam(baseOffset, team);
        }

        // RED, or a team with its own entry, uses the unrotated offset
        return baseOffset;
    }

    /**
     * Follows the same lookup and rotation rules as getTeamSpawnOffset, but over teamGenOffsets.
     * Callers use only the X and Z parts and place the generator one block above the bed head. It
     * is static so the forge tick handler can call it without an instance.
     */
    public static BlockPos getTeamGenOffset(TeamColor team) {
        // 1. Grab the raw list directly using the team name (e.g., "RED")
        List<Integer> rawOffset = currentMapConfig.teamGenOffsets.get(team.name());

        // 2. If the specific team config is missing, fallback or use lowercase check
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamGenOffsets.get(team.name().toLowerCase());
        }
        if (rawOffset == null || rawOffset.size() < 3) {
            rawOffset = currentMapConfig.teamGenOffsets.get("RED");
            if (rawOffset == null || rawOffset.size() < 3) {
                rawOffset = currentMapConfig.teamGenOffsets.get("red");
            }
        }

        // 3. If unrecoverable, return empty
        if (rawOffset == null || rawOffset.size() < 3) {
            return new BlockPos(0, 0, 0);
        }

        // 4. Create the absolute starting anchor point
        BlockPos baseOffset = new BlockPos(
                rawOffset.get(0),
                rawOffset.get(1),
                rawOffset.get(2)
        );

        // 5. Rotate the offset for non-RED teams that have no entry under their exact name
        if (team != TeamColor.RED && !currentMapConfig.teamGenOffsets.containsKey(team.name())) {
            return rotateOffsetForTeam(baseOffset, team);
        }

        // RED, or a team with its own entry, uses the unrotated offset
        return baseOffset;
    }

    /**
     * Copies the given list into the static roster, so later changes to the caller's list do not
     * reach the match. Nothing starts until startCountdown is called.
     */
    public BedwarsGame(MinecraftServer server, List<ServerPlayer> players) {
        this.server = server;
        BedwarsGame.players = new ArrayList<>(players);
    }

    /**
     * Prepares a match and arms the 10-second countdown that onServerTick runs before calling
     * startGame. The map config must load before its structure position and generator targets are
     * used. The area is cleared before pasting so old blocks cannot mix with the new map.
     */
    public void startCountdown() {
        countdownActive = true;
        countdownSecondsLeft = 10;
        gameTicksElapsed = 0;
        // Removes entities left from a previous match before the new map appears.
        clearAllNonPlayerEntities();

        ServerLevel level = server.overworld();

        // 1. Pick a random map and load its configuration coordinates
        String randomMapFile = getRandomMapFileName();
        loadMapConfig(randomMapFile);

        // 2. Clear the entire play space before structures paste to prevent overlaps
        BlockPos corner1 = new BlockPos(300, 320, 300);
        BlockPos corner2 = new BlockPos(-300, 0, -300);
        int replaced = 0;

        // The box spans x and z from -300 to 300 and y from 0 to 320. That is 601 × 321 × 601,
        // about 116 million positions, checked one by one on the calling thread.
        for (int x = Math.min(corner1.getX(), corner2.getX()); x <= Math.max(corner1.getX(), corner2.getX()); x++) {
            for (int y = Math.min(corner1.getY(), corner2.getY()); y <= Math.max(corner1.getY(), corner2.getY()); y++) {
                for (int z = Math.min(corner1.getZ(), corner2.getZ()); z <= Math.max(corner1.getZ(), corner2.getZ()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Only non-air blocks are written, which skips needless updates and makes
                    // replaced count only real changes.
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        replaced++;
                    }
                }
            }
        }
        LOGGER.info("Cleared map area: {} blocks replaced with air.", replaced);

        // 3. Place the selected map NBT structure using the offsets in the JSON
        loadNBTStructure(
                level,
                new BlockPos(currentMapConfig.spawnStructurePos.get(0), currentMapConfig.spawnStructurePos.get(1), currentMapConfig.spawnStructurePos.get(2)),
                currentMapConfig.structurePath,
                false
        );

        // 4. Place the static spawn lobby structure
        loadNBTStructure(level, new BlockPos(-12, 150, -12), "data/hypixelmod/structures/spawn structure.nbt", true);

        // 5. Set game rules for the match
        GameRules rules = level.getGameRules();
        // Mob spawning, the daylight cycle, weather and advancement chat are switched off for the
        // whole match.
        rules.set(GameRules.SPAWN_MOBS, false, server);
        rules.set(GameRules.ADVANCE_TIME, false, server);
        rules.set(GameRules.ADVANCE_WEATHER, false, server);
        rules.set(GameRules.SHOW_ADVANCEMENT_MESSAGES, false, server);
        rules.set(GameRules.NATURAL_HEALTH_REGENERATION, true, server);

        // Each player waits in the lobby in adventure mode and cannot be hurt until startGame
        // switches them to survival.
        for (ServerPlayer player : players) {
            player.getInventory().clearContent();
            player.setGameMode(GameType.ADVENTURE);
            player.setInvulnerable(true);
            // Exact coordinate center for placement
            player.teleportTo(level, 0.0, 154.0, 0.0, Set.of(), 0f, 0f, false);
            player.sendSystemMessage(Component.literal("§eRandom Map Selected: " + currentMapConfig.mapName + "! Game starts in 10 seconds!"));
        }
    }


    /**
     * Reads data/hypixelmod/maps/<fileName> from the mod's class path with Gson and rebuilds the
     * generator target lists from it. A missing resource retries once with airshow.json. A read or
     * parse failure is only logged: fields assigned before the failure keep their new values and
     * the rest stay as they were.
     */
    private void loadMapConfig(String fileName) {
        // 1. Fallback if the file name comes back null or empty
        if (fileName == null || fileName.isEmpty()) {
            fileName = "airshow.json";
        }

        try {
            // Map configs are bundled as mod resources
            InputStream is = getClass().getClassLoader().getResourceAsStream("data/hypixelmod/maps/" + fileName);

            if (is == null) {
                LOGGER.error("Map config file not found: {}. Defaulting to airshow.json", fileName);
                // If we failed to find the random map, fall back to airshow.json
                if (!fileName.equals("airshow.json")) {
                    // The equals check above stops the fallback from recursing forever when
                    // airshow.json itself is missing.
                    loadMapConfig("airshow.json");
                }
                return;
            }

            // Let Gson directly parse the InputStreamReader into our MapConfig class
            Gson gson = new Gson();
            // Each coordinate list in the JSON must hold at least three integers, because the
            // loops below read indexes 0, 1 and 2 without checking the size.
            currentMapConfig = gson.fromJson(new InputStreamReader(is), MapConfig.class);
            is.close();
            currentMapName = currentMapConfig.mapName;

            // Load generator targets into live collections
            diamondGenTargets.clear();
            for (List<Integer> coords : currentMapConfig.diamondGenTargets) {
                diamondGenTargets.add(new BlockPos(coords.get(0), coords.get(1), coords.get(2)));
            }

            emeraldGenTargets.clear();
            for (List<Integer> coords : currentMapConfig.emeraldGenTargets) {
                emeraldGenTargets.add(new BlockPos(coords.get(0), coords.get(1), coords.get(2)));
            }

            LOGGER.info("Successfully loaded configuration for map: {}", currentMapConfig.mapName);
        } catch (Exception e) {
            LOGGER.error("Failed to parse map JSON config: {}", fileName, e);
        }
    }
    /**
     * Pastes a gzip-compressed structure template from the mod's resources, with its origin corner
     * at center. For the lobby it also records every position in the template's bounding box, air
     * included, so startGame can erase it. A 3×2×3 template, for instance, records 18 positions.
     * Any failure is logged, and the world is left as far as placement got.
     */
    private void loadNBTStructure(ServerLevel level, BlockPos center, String resourcePath, boolean isSpawnLobby) {
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath);
            if (is == null) {
                LOGGER.error("Structure file not found in mod resources: {}", resourcePath);
                return;
            }

            // unlimitedHeap removes the size limit on the NBT read, so large map templates are
            // accepted.
            CompoundTag nbt = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            is.close();

            StructureTemplate template = new StructureTemplate();
            template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), nbt);

            // Make sure the destination chunk is loaded before placing
            level.getChunk(center.getX() >> 4, center.getZ() >> 4);

            // Default settings apply no rotation or mirroring. Template coordinates therefore map
            // one to one onto offsets from center, which the lobby loop below relies on.
            StructurePlaceSettings settings = new StructurePlaceSettings();
            // Flag 2: send the block changes to clients
            template.placeInWorld(level, center, center, settings, level.getRandom(), 2);

            // Mark blocks for cleanup if it's the spawn lobby
            if (isSpawnLobby) {
                // The template size gives the bounding box, and every position in it is recorded
                // as an offset from center.
                Vec3i size = template.getSize();
                for (int x = 0; x < size.getX(); x++) {
                    for (int y = 0; y < size.getY(); y++) {
                        for (int z = 0; z < size.getZ(); z++) {
                            spawnStructureBlocks.add(center.offset(x, y, z));
                        }
                    }
                }
            }

            LOGGER.info("Successfully placed structure {} at {}", resourcePath, center);
        } catch (Exception e) {
            LOGGER.error("Failed to load structure: " + resourcePath, e);
        }
    }

    private final Map<BlockPos, TeamColor> bedPositionMap = new HashMap<>();

    /**
     * Stores a team's bed in three places. cachedBeds and teamBasePositions are keyed by team and
     * hold the head position. bedPositionMap is keyed by both halves, so a break on either block
     * can be traced to its team. A second bed of the same color overwrites the team entries, while
     * both pairs of halves stay in bedPositionMap.
     */
    public void registerBed(TeamColor team, BlockPos headPos, BlockPos footPos) {
        cachedBeds.put(team, headPos);
        teamBasePositions.put(team, headPos); // Store base for proximity triggers
        bedPositionMap.put(headPos, team);
        bedPositionMap.put(footPos, team);
    }

    /**
     * Returns null for any position that is not a registered bed half.
     */
    public TeamColor getTeamFromBedPos(BlockPos pos) {
        return bedPositionMap.get(pos); // Tells you which team owns this bed block
    }

    /**
     * Before the match starts every name is gray. Afterwards the name gets the team's colored
     * prefix, and a player with no team keeps whatever name tag they had.
     */
    public void updatePlayerName(ServerPlayer player) {
        if (!started) {
            player.setCustomName(Component.literal("§7" + player.getName().getString()));
            player.setCustomNameVisible(true);
            return;
        }

        TeamColor team = playerTeams.get(player);
        if (team != null) {
            player.setCustomName(Component.literal(team.getColoredName() + " " + player.getName().getString()));
            player.setCustomNameVisible(true);
        }
    }

    /**
     * Discards every non-player entity the overworld returns for a box covering x and z from
     * -30000 to 30000 and y from -64 to 320. This removes items, holograms, shopkeepers,
     * projectiles and mobs alike.
     */
    private void clearAllNonPlayerEntities() {
        ServerLevel level = server.overworld();
        AABB area = new AABB(-30000, -64, -30000, 30000, 320, 30000);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
            if (!(entity instanceof ServerPlayer)) {
                entity.discard();
            }
        }
    }

    /**
     * Main per-tick driver. During the countdown it only counts seconds. After startGame it runs
     * the helpers every tick, respawns and hologram timers every 20 ticks, and resource and tier
     * milestones by gameTicksElapsed. Nothing runs before startCountdown, or after endGame clears
     * started.
     */
    public void onServerTick() {
        if (countdownActive) {
            // The check runs before the increment. Tick 0 announces 10, tick 20 announces 9, and
            // tick 200 finds zero and starts the game: ten messages over ten seconds.
            if (gameTicksElapsed % 20 == 0) {
                if (countdownSecondsLeft <= 0) {
                    countdownActive = false;
                    startGame();
                } else {
                    broadcast("§cGame starting in " + countdownSecondsLeft + " seconds...");
                    countdownSecondsLeft--;
                }
            }
            gameTicksElapsed++;
            return;
        }
        if (!started) return;

        // Incremented before the milestone checks, so the first game tick is 1 and tick 60 brings
        // the first iron.
        gameTicksElapsed++;

        tickTNTs();
        tickBedbugs();
        tickProtectors();
        tickBedrockNaturalRegeneration();
        preventVanillaRegeneration();
        if (gameTicksElapsed % 20 == 0) {
            tickRespawnQueue();
            updateHologramCountdowns();
        }

        // Base generators drop three iron every 60 ticks (3 s) and one gold every 200 ticks (10 s)
        // at each team that still has a bed.
        if (gameTicksElapsed % 60 == 0)  spawnResource(Items.IRON_INGOT, 3);
        if (gameTicksElapsed % 200 == 0) spawnResource(Items.GOLD_INGOT, 1);

        // A drop fires when the counter is at zero, and the reset then refills it. With 600 ticks
        // that is 600 decrementing ticks plus the dropping tick, so tier 1 drops every 601 ticks.
        if (diamondSpawnCooldownTicks <= 0) {
            dropDiamonds();
            resetDiamondCooldown();
        } else {
            diamondSpawnCooldownTicks--;
        }

        if (emeraldSpawnCooldownTicks <= 0) {
            dropEmeralds();
            resetEmeraldCooldown();
        } else {
            emeraldSpawnCooldownTicks--;
        }
        // At 20 ticks a second, 6000 is 5 minutes, 12000 is 10 and 18000 is 15, and 24000 (20
        // minutes) removes every bed. The last call needs a non-empty roster, because getFirst
        // throws on an empty list.
        if (gameTicksElapsed == 6000)  upgradeDiamondTier();
        if (gameTicksElapsed == 12000) upgradeEmeraldTier();
        if (gameTicksElapsed == 18000) upgradeDiamondTier3();
        if (gameTicksElapsed == 24000) breakAllBeds(players.getFirst().level());

        // At 4.5 degrees a tick, a head completes a turn every 80 ticks, four seconds; the modulo
        // keeps the angle below 360.
        currentAnimationYaw = (currentAnimationYaw + 4.5f) % 360f;
        for (ArmorStand head : spinningHeads) {
            if (head != null && head.isAlive()) {
                head.setHeadPose(new Rotations(0f, currentAnimationYaw, 0f));
            }
        }
        tickBridgeEggs();
    }

    /**
     * Turns the lobby into a running match. Shared static state is reset first so nothing carries
     * over, and then the lobby is erased. Beds are found before teams are assigned and teleported,
     * because spawn points are offsets from each bed. Holograms are built after loadMapConfig has
     * filled the generator targets. Players switch to survival last, once their team is known, so
     * equipFullStartingKit can color their armor.
     */
    private void startGame() {
        started = true;
        gameTicksElapsed = 0;
        staticServer = this.server; // Static reference for the static win checks
        isGameOver = false;

        // Clean up caches and states to prevent carrying data over
        teamUpgrades.clear();
        BedWarsTrapManager.teamTrapCounts.clear();
        BedWarsTrapManager.activePlayerTraps.clear();
        BedWarsTrapManager.teamTrapQueue.clear();
        TeamForgeManager.forgeTimers.clear();
        emptyBedTimers.clear();
        playerTeams.clear();

        // Removes entities left from the countdown, such as dropped items; the shopkeepers and
        // holograms are spawned after this.
        clearAllNonPlayerEntities();

        ServerLevel level = server.overworld();

        // Airs every recorded lobby position, including ones that were already air, then forgets
        // them so a second start does not repeat the work.
        for (BlockPos pos : spawnStructureBlocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        spawnStructureBlocks.clear();
        LOGGER.info("Unloaded spawn lobby structure completely.");

        // Setup team assignments and beds
        findAndCacheBeds(level);
        assignTeams();
        teleportToBeds(level, players);
        initializeGeneratorHolograms();

        resetDiamondCooldown();
        resetEmeraldCooldown();
        // Runs one pass of the empty-bed timers, the win check and the sidebar build with the
        // freshly assigned teams.
        tickSecondLogic();
        // Both handlers are added to the Fabric tick event once per process, at the first game
        // start, so a later game does not run them twice a tick.
        if (!upgradeTickHandlersRegistered) {
            upgradeTickHandlersRegistered = true;
            TeamUpgradeEffects.registerTickHandler(this);
            TeamForgeManager.registerForgeTicks(this);
        }

        // Run the trap proximity check once for every online player
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BedWarsGameEvents.onPlayerTick(player);
        }

        broadcast("§a§lBEDWARS STARTED, GOOD LUCK!");

        for (ServerPlayer p : players) {
            p.setGameMode(GameType.SURVIVAL);
            p.setInvulnerable(false);

            // Iterates over a copy of the effect list, because removeEffect changes the player's
            // live effects while the loop runs.
            for (MobEffectInstance effect : new ArrayList<>(p.getActiveEffects())) {
                p.removeEffect(effect.getEffect());
            }

            updatePlayerName(p);
            // Runs after assignTeams has filled playerTeams; a player without a team gets no kit.
            equipFullStartingKit(p);
        }
    }

    /**
     * True only for positions recorded by onBlockPlaced or a bridge egg; blocks pasted from the
     * map are never in the set.
     */
    public boolean isPlayerPlacedBlock(BlockPos pos) {
        return placedBlocks.contains(pos);
    }

    /**
     * Static entry point for block placement: it records the position, then passes trapped chests
     * on to the pop-up tower.
     */
    public static void onBlockPlaced(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState placedBlock) {
        placedBlocks.add(pos);
        handleChestPlacement(level, player, pos, placedBlock);
    }

    /**
     * Removing the team from cachedBeds is what makes its players' later deaths final. A team with
     * no cached bed returns early, so a second break report for the same team does nothing. The
     * growl and the visual-only lightning play at the head position.
     */
    public void onBedBroken(TeamColor victimTeam, ServerPlayer breaker) {
        BlockPos bedPos = cachedBeds.get(victimTeam);
        if (bedPos == null) return;

        cachedBeds.remove(victimTeam);
        ServerLevel level = server.overworld();

        // Volume 10 widens the range at which players hear the growl.
        level.playSound(null, bedPos.getX(), bedPos.getY(), bedPos.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 10f, 1f);

        LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
        if (lightning != null) {
            lightning.setPos(bedPos.getX() + 0.5, bedPos.getY(), bedPos.getZ() + 0.5);
            lightning.setVisualOnly(true);
            level.addFreshEntity(lightning);
        }

        broadcast("§cThe " + victimTeam.name() + " Bed was destroyed by " + breaker.getName().getString() + "!");
    }

    /**
     * Replaces vanilla death handling. The victim is healed to 20, extinguished, and stripped of
     * effects and of every non-permanent item in slots 0 to 35; armor slots lie outside that range
     * and are kept. The victim is then either eliminated (no bed) or put in spectator mode for a
     * five-second respawn. customDeathLog, when given, replaces the default 'died' message.
     */
    public void onPlayerDeadlyDamage(ServerPlayer victim, Entity killer, Component customDeathLog) {
        TeamColor team = playerTeams.get(victim);
        // A player with no team counts as bedless, so their death is always final.
        boolean hasBed = (team != null) && cachedBeds.containsKey(team);
        ServerLevel level = server.overworld();

        // Restore base health points
        victim.setHealth(20f);
        victim.clearFire();

        // Clear status effects automatically on death
        for (MobEffectInstance effect : new ArrayList<>(victim.getActiveEffects())) {
            victim.removeEffect(effect.getEffect());
        }

        // Clean up standard loot drops while saving permanent items
        BedWarsPermanentItemHandler.savePermanentItems(victim);
        Inventory inv = victim.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (!BedWarsPermanentItemHandler.isPermanentItem(stack)) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }

        if (!hasBed) {
            // Final elimination handling
            broadcast("§c" + victim.getName().getString() + " was eliminated!");
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
            if (lightning != null) {
                lightning.setPos(victim.getX(), victim.getY(), victim.getZ());
                lightning.setVisualOnly(true);
                level.addFreshEntity(lightning);
            }

            // Spectator mode is set before getLivingTeamsCount runs, so the victim no longer
            // counts as a living member of their team.
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150.0, 0.5, Set.of(), 0f, 0f, false);
            victim.sendSystemMessage(Component.literal("§cYou have been eliminated!"));

            // One or zero remaining teams ends the match. Example: with RED and BLUE, if RED has
            // no bed and this was its last living member, only BLUE is counted and the game ends.
            if (getLivingTeamsCount() <= 1) {
                broadcast("§6Game Over!");
                endGame();
            }
        } else {
            // Regular respawn sequence queue
            victim.setGameMode(GameType.SPECTATOR);
            victim.teleportTo(level, 0.5, 150.0, 0.5, Set.of(), 0f, 0f, false);

            broadcast("§c" + (customDeathLog != null ? customDeathLog.getString() : victim.getName().getString() + " died."));

            // Five seconds: tickRespawnQueue lowers the count once a second and respawns the
            // player on the call where it would reach zero.
            respawnQueue.put(victim, 5);
            victim.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§lYOU DIED!")));
            victim.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7You will respawn in 5...")));
        }
    }

    /**
     * Respawns at once at 0.5, 100, 0.5 rather than at the team base. It restores permanent items
     * and adds a wooden sword with 'Permanent' lore when none of slots 0 to 35 holds a sword.
     */
    public void respawnPlayer(ServerPlayer player) {
        // Reset game mode to survival
        player.setGameMode(GameType.SURVIVAL);

        player.teleportTo(server.overworld(), 0.5, 100.0, 0.5, Set.of(), 0f, 0f, false);

        // Restore permanent items
        BedWarsPermanentItemHandler.restorePermanentItems(player);
        boolean hasSword = false;
        Inventory inv = player.getInventory();

        // Scan the main inventory for any sword
        for (int i = 0; i < 36; i++) {
            if (inv.getItem(i).is(ItemTags.SWORDS)) {
                hasSword = true;
                break;
            }
        }

        // If no sword was found, add a new Permanent Wooden Sword
        if (!hasSword) {
            ItemStack woodenSword = new ItemStack(Items.WOODEN_SWORD);

            // Apply the "Permanent" lore marker
            ItemLore lore = new ItemLore(
                    List.of(Component.literal("§7Permanent")));
            woodenSword.set(DataComponents.LORE, lore);

            inv.add(woodenSword);
        }
    }

    public void tickRespawnQueue() {
        // Use an iterator to remove elements while looping safely
        Iterator<Map.Entry<ServerPlayer, Integer>> iterator = respawnQueue.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ServerPlayer, Integer> entry = iterator.next();
            ServerPlayer player = entry.getKey();

            // Safety check in case the player leaves or disconnects
            if (player == null || player.connection == null) {
                iterator.remove();
                continue;
            }

            ServerLevel level = player.level();
            // An entry of 5 becomes 4, 3, 2 and 1 on successive calls, and the player respawns on
            // the fifth call, five seconds after death.
            int secondsLeft = entry.getValue() - 1;

            if (secondsLeft <= 0) {
                // --- 1. CORE RESPAWN LOGIC ---
                iterator.remove();
                // An empty title and subtitle clear the death message still on screen.
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("")));

                player.setGameMode(GameType.SURVIVAL);
                player.setHealth(player.getMaxHealth());
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20f);

                TeamColor teamColor = playerTeams.get(player);
                BlockPos spawnPos = new BlockPos(0, 100, 0);

                if (teamColor != null && cachedBeds.containsKey(teamColor)) {
                    BlockPos bedPos = cachedBeds.get(teamColor);

                    BlockPos spawnOffset = getTeamSpawnOffset(teamColor);

                    int offsetX = (spawnOffset != null) ? spawnOffset.getX() : 0;
                    int offsetY = (spawnOffset != null) ? spawnOffset.getY() : 0;
                    int offsetZ = (spawnOffset != null) ? spawnOffset.getZ() : 0;

                    // Example: a bed at (10, 65, -4) and offset (3, 0, -2) give (13, 65, -6). The
                    // teleport adds 0.5 to X and Z so the player stands in the block's centre.
                    spawnPos = bedPos.offset(offsetX, offsetY, offsetZ);

                    player.teleportTo(level, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, Set.of(), 0f, 0f, false);
                    player.sendSystemMessage(Component.literal("§aYou have respawned at your base!"));
                    broadcast("§7[Bedwars] §e" + player.getName().getString() + " has respawned!");
                }

                // --- 2. RESTORE PERMANENT ITEMS & EQUIP EFFICIENCY TOOLS ---
                BedWarsPermanentItemHandler.restorePermanentItems(player);
                Inventory inv = player.getInventory();

                boolean hadPickaxe = false;
                boolean hadAxe = false;

                // Check which tool types the player currently owns
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack stack = inv.getItem(i);
                    if (!stack.isEmpty()) {
                        // Tool kinds are matched by substring of the description id. Because
                        // "pickaxe" contains "axe", pickaxes are tested first and excluded from
                        // the axe test.
                        String name = stack.getItem().getDescriptionId().toLowerCase();
                        if (name.contains("pickaxe")) hadPickaxe = true;
                        else if (name.contains("axe") && !name.contains("pickaxe")) hadAxe = true;
                    }
                }

                // Remove all pickaxes and axes; they are replaced by wooden ones below
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack stack = inv.getItem(i);
                    if (!stack.isEmpty()) {
                        String name = stack.getItem().getDescriptionId().toLowerCase();
                        if (name.contains("pickaxe") || (name.contains("axe") && !name.contains("pickaxe"))) {
                            inv.setItem(i, ItemStack.EMPTY);
                        }
                    }
                }



                // Dynamically fetch the reference to Enchantment Efficiency from the live world
                HolderLookup.Provider registries = level.registryAccess();
                Holder<Enchantment> efficiencyHolder =
                        registries.lookupOrThrow(Registries.ENCHANTMENT)
                                .getOrThrow(Enchantments.EFFICIENCY);

                if (hadPickaxe) {
                    ItemStack defaultWoodPick = new ItemStack(Items.WOODEN_PICKAXE);
                    defaultWoodPick.enchant(efficiencyHolder, 1);
                    inv.add(defaultWoodPick);
                }
                if (hadAxe) {
                    ItemStack defaultWoodAxe = new ItemStack(Items.WOODEN_AXE);
                    defaultWoodAxe.enchant(efficiencyHolder, 1);
                    inv.add(defaultWoodAxe);
                }
                // Only a wooden sword counts here, so a player who kept a better sword also gets a
                // permanent wooden one.
                boolean hasSword = false;
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack item = inv.getItem(i);
                    if (!item.isEmpty() && item.is(Items.WOODEN_SWORD)) {
                        hasSword = true;
                        break;
                    }
                }

                if (!hasSword) {
                    ItemStack woodenSword = new ItemStack(Items.WOODEN_SWORD);
                    // Apply the "Permanent" lore marker
                    ItemLore lore = new ItemLore(
                            List.of(Component.literal("§7Permanent")));
                    woodenSword.set(DataComponents.LORE, lore);

                    inv.add(woodenSword);
                }

            } else {
                // --- 3. COUNTDOWN INTERVAL LOOP ---
                respawnQueue.put(player, secondsLeft);
                player.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("§7You will respawn in " + secondsLeft + "...")));
            }
        }
    }

    /**
     * Custom regeneration for survival players. With food at 18 or more and health below max, it
     * heals 1 point and adds 0.2 exhaustion whenever the player's own tickCount is a multiple of
     * 80, at most once every four seconds. Because it keys on each player's tickCount, players
     * heal on different ticks.
     */
    public void handleBedrockRegen(ServerPlayer player) {
        if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
            return;
        }

        // The trigger gate: Hunger bar is at least 9 icons (18 units) AND player is not full health
        if (player.getFoodData().getFoodLevel() >= 18 && player.getHealth() < player.getMaxHealth()) {

            // Heal once every 80 ticks
            if (player.tickCount % 80 == 0) {
                player.heal(1.0f); // Heal exactly half a heart
                player.getFoodData().addExhaustion(0.2f);
            }
        }
    }

    private void equipFullStartingKit(ServerPlayer player) {
        TeamColor team = playerTeams.get(player);
        if (team == null) return;

        // 1. Check for existing permanent equipment
        boolean hasPermanentHelmet = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.HEAD));
        boolean hasPermanentChestplate = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.CHEST));
        boolean hasPermanentLeggings = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.LEGS));
        boolean hasPermanentBoots = BedWarsPermanentItemHandler.isPermanentItem(player.getItemBySlot(EquipmentSlot.FEET));

        // Configure team color metadata
        int colorHex = switch (team) {
            case RED    -> 0xB91C1C;
            case BLUE   -> 0x1D4ED8;
            case YELLOW -> 0xFACC15;
            case PINK   -> 0xF472B6;
            case CYAN   -> 0x06B6D4;
            case WHITE  -> 0xF3F4F6;
            case GRAY   -> 0x4B5563;
            case LIME   -> 0x4ADE80;
        };
        DyedItemColor colorComponent = new DyedItemColor(colorHex);

        // Registry helpers
        Registry<Enchantment> enchantmentRegistry = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Optional<Holder.Reference<Enchantment>> aquaAffinityOptional = enchantmentRegistry.get(Enchantments.AQUA_AFFINITY);

        // 2. EQUIP SETTERS (With Permanent verification checks)
        if (!hasPermanentHelmet) {
            ItemStack helmet = new ItemStack(Items.LEATHER_HELMET);
            helmet.set(DataComponents.DYED_COLOR, colorComponent);
            if (aquaAffinityOptional.isPresent()) helmet.enchant(aquaAffinityOptional.get(), 1);
            player.setItemSlot(EquipmentSlot.HEAD, helmet);
        }

        if (!hasPermanentChestplate) {
            ItemStack chestplate = new ItemStack(Items.LEATHER_CHESTPLATE);
            chestplate.set(DataComponents.DYED_COLOR, colorComponent);
            player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        }

        if (!hasPermanentLeggings) {
            ItemStack leggings = new ItemStack(Items.LEATHER_LEGGINGS);
            leggings.set(DataComponents.DYED_COLOR, colorComponent);
            player.setItemSlot(EquipmentSlot.LEGS, leggings);
        }

        if (!hasPermanentBoots) {
            ItemStack boots = new ItemStack(Items.LEATHER_BOOTS);
            boots.set(DataComponents.DYED_COLOR, colorComponent);
            player.setItemSlot(EquipmentSlot.FEET, boots);
        }

        // 3. SWORD INVENTORY AUDIT
        // Track both whether the player has ANY sword, and if they have a STONE+ sword
        boolean hasAnySword = false;
        boolean hasBetterSword = false;

        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack itemStack = inv.getItem(i);
            if (!itemStack.isEmpty()) {
                // Swords are recognised by the item's lowercased string form. Any name holding
                // "sword" counts, and "stone", "iron", "diamond" or "netherite" in it marks a
                // better one.
                String itemName = itemStack.getItem().toString().toLowerCase();

                if (itemName.contains("sword")) {
                    hasAnySword = true;

                    // Check if their sword is Stone, Iron, Diamond, or Netherite
                    if (itemName.contains("stone") || itemName.contains("iron") ||
                            itemName.contains("diamond") || itemName.contains("netherite")) {
                        hasBetterSword = true;
                    }
                }
            }
        }

        if (hasBetterSword) {
            // Scenario A: Player has Stone+. Delete all Wooden Swords in their inventory.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack itemStack = inv.getItem(i);
                if (!itemStack.isEmpty() && itemStack.getItem().toString().toLowerCase().contains("wooden_sword")) {
                    inv.setItem(i, ItemStack.EMPTY);
                }
            }
        } else if (!hasAnySword) {
            // Scenario B: Player has NO swords. Give them a Wooden Sword in slot 0.
            inv.setItem(0, new ItemStack(Items.WOODEN_SWORD));
        }
    }

    /**
     * Runs at 5 minutes. The cooldown resets to the tier-2 length straight away, so the pending
     * drop restarts at 500 ticks.
     */
    private void upgradeDiamondTier() {
        diamondTier = 2;
        broadcast("§b§lDIAMOND GENERATORS → TIER 2");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    private void upgradeDiamondTier3() {
        diamondTier = 3;
        broadcast("§b§lDIAMOND GENERATORS → TIER 3 (15s)");
        resetDiamondCooldown();
        updateHologramStaticTitles();
    }

    /**
     * Runs at 10 minutes. Like the diamond upgrade, it restarts the pending emerald countdown at
     * the new length.
     */
    private void upgradeEmeraldTier() {
        emeraldTier = 2;
        broadcast("§a§lEMERALD GENERATORS → TIER 2 (30s)");
        resetEmeraldCooldown();
        updateHologramStaticTitles();
    }

    /**
     * Tier cooldowns in ticks: 600 (30 s), 500 (25 s), and 300 (15 s) for tier 3 or any other
     * value.
     */
    private void resetDiamondCooldown() {
        diamondSpawnCooldownTicks = switch (diamondTier) {
            case 1 -> 600;
            case 2 -> 500;
            default -> 300;
        };
    }

    /**
     * 700 ticks (35 s) at tier 1, and 600 (30 s) at any later tier.
     */
    private void resetEmeraldCooldown() {
        emeraldSpawnCooldownTicks = (emeraldTier == 1) ? 700 : 600;
    }
    /**
     * Drops one diamond per configured target each cycle; with no targets, nothing drops.
     */
    private void dropDiamonds() {
        ServerLevel level = server.overworld();
        for (BlockPos pos : diamondGenTargets) {
            dropItem(level, pos, Items.DIAMOND, 1);
        }
    }

    private void dropEmeralds() {
        ServerLevel level = server.overworld();
        for (BlockPos pos : emeraldGenTargets) {
            dropItem(level, pos, Items.EMERALD, 1);
        }
    }
    /**
     * Drops at the generator of every team that still has a bed, so a team whose bed is gone stops
     * getting base iron and gold. Example: bed head (10, 65, -4) and generator offset (0, 0, 5)
     * put genPos at (10, 66, 1). dropItem then raises the item one more block.
     */
    private void spawnResource(Item item, int amount) {
        ServerLevel level = server.overworld();

        // Iterate only over the teams who currently have active beds
        for (Map.Entry<TeamColor, BlockPos> entry : cachedBeds.entrySet()) {
            TeamColor team = entry.getKey();
            BlockPos bedPos = entry.getValue();

            // Fetch the generator offset for this specific team
            BlockPos offset = getTeamGenOffset(team);

            // Drop point: bed position + horizontal offset, one block up
            BlockPos genPos = bedPos.offset(offset.getX(),1, offset.getZ());

            dropItem(level, genPos, item, amount);
        }
    }

    /**
     * Spawns the stack centred on the block, one block above pos.
     */
    private void dropItem(ServerLevel level, BlockPos pos, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, stack);
        level.addFreshEntity(entity);
    }

    /**
     * Shuffles the roster in place and deals teams round-robin in TeamColor declaration order. For
     * example, 10 players fill all eight colors once and give the first two colors a second
     * player. Earlier assignments were cleared in startGame, so each player appears once.
     */
    private void assignTeams() {
        TeamColor[] colors = TeamColor.values();
        Collections.shuffle(players);
        for (int i = 0; i < players.size(); i++) {
            TeamColor team = colors[i % colors.length];
            playerTeams.put(players.get(i), team);
            players.get(i).sendSystemMessage(Component.literal("§eYou are on " + team.getColoredName() + " Team!"));
        }
    }

    /**
     * Moves each living player to their bed plus the team spawn offset, keeping their current
     * facing. Each player must already have a team, because getTeamSpawnOffset reads the team's
     * name.
     */
    public void teleportToBeds(ServerLevel level, List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            if (player != null && player.isAlive()) {
                TeamColor team = getPlayerTeam(player);

                // 1. Fetch the team's bed position from the cache
                BlockPos bedPos = cachedBeds.getOrDefault(team, new BlockPos(0, 100, 0));

                // 2. Fetch the team's spawn offset from config
                BlockPos offset = getTeamSpawnOffset(team);

                // 3. Apply the offset onto the bed position
                double spawnX = (offset != null) ? bedPos.getX() + offset.getX() + 0.5 : bedPos.getX() + 0.5;
                double spawnY = (offset != null) ? bedPos.getY() + offset.getY() : bedPos.getY();
                double spawnZ = (offset != null) ? bedPos.getZ() + offset.getZ() + 0.5 : bedPos.getZ() + 0.5;

                player.teleportTo(level, spawnX, spawnY, spawnZ, Set.of(), player.getYRot(), player.getXRot(), false);
            }
        }
    }

    /**
     * Rotates a RED-relative offset into the given team's orientation.
     */
    private static BlockPos rotateOffsetForTeam(BlockPos redOffset, TeamColor team) {
        int x = redOffset.getX();
        int z = redOffset.getZ();
        int y = redOffset.getY();

        // RED and BLUE keep the offset, the other teams rotate it by a quarter or half turn
        int newX = x, newZ = z;
        // Y never changes. YELLOW and LIME turn (x, z) into (-z, x), PINK and GRAY into (z, -x),
        // and CYAN and WHITE into (-x, -z). For (3, -2) that gives (2, 3), (-2, -3) and (-3, 2).
        switch (team) {
            case BLUE -> { newX = x;  newZ = z; }
            case YELLOW -> { newX = -z;  newZ = x; }
            case PINK -> { newX = z;  newZ = -x; }
            case CYAN -> { newX = -x;  newZ = -z; }
            case LIME   -> { newX = -z;  newZ = x; }
            case GRAY   -> { newX = z;  newZ = -x; }
            case WHITE  -> { newX = -x;  newZ = -z; }
            case RED -> { newX = x;  newZ = z; }
        }

        return new BlockPos(newX, y, newZ);
    }


    /**
     * Places a point for any team from the RED reference: the RED-relative offset is rotated for
     * the team and added to the given base. For CYAN, base (0, 64, 0) and offset (3, 1, -2) give
     * (-3, 65, 2).
     */
    public BlockPos getOrCalculateTeamPosition(TeamColor team, BlockPos redTeamBasePos, BlockPos redTeamRelativeOffset) {
        BlockPos rotatedOffset = rotateOffsetForTeam(redTeamRelativeOffset, team);
        return new BlockPos(
                redTeamBasePos.getX() + rotatedOffset.getX(),
                redTeamBasePos.getY() + rotatedOffset.getY(),
                redTeamBasePos.getZ() + rotatedOffset.getZ()
        );
    }


    /**
     * Scans x and z from -250 to 250 and y from 40 to 120, about 20.3 million positions, and
     * registers the head half of each team-colored bed. Beds outside that box or of other colors
     * are ignored. Both bed maps are cleared first. Shopkeepers are spawned at the end, because
     * their positions are offsets from the beds found.
     */
    private void findAndCacheBeds(ServerLevel level) {
        cachedBeds.clear();
        bedPositionMap.clear();
        int radius = 250;
        int minY = 40;
        int maxY = 120;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Only the head half is matched, so each bed registers once; the foot lies one
                    // block opposite the facing.
                    if (state.is(BlockTags.BEDS) && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) {
                        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
                        BlockPos footPos = pos.relative(facing.getOpposite());

                        // Map the bed colors to our TeamColor enum
                        if (state.is(Blocks.RED_BED)) {
                            registerBed(TeamColor.RED, pos, footPos);
                        } else if (state.is(Blocks.BLUE_BED)) {
                            registerBed(TeamColor.BLUE, pos, footPos);
                        } else if (state.is(Blocks.YELLOW_BED)) {
                            registerBed(TeamColor.YELLOW, pos, footPos);
                        } else if (state.is(Blocks.PINK_BED)) {
                            registerBed(TeamColor.PINK, pos, footPos);
                        } else if (state.is(Blocks.CYAN_BED)) {
                            registerBed(TeamColor.CYAN, pos, footPos);
                        } else if (state.is(Blocks.WHITE_BED)) {
                            registerBed(TeamColor.WHITE, pos, footPos);
                        } else if (state.is(Blocks.GRAY_BED)) {
                            registerBed(TeamColor.GRAY, pos, footPos);
                        } else if (state.is(Blocks.LIME_BED)) {
                            registerBed(TeamColor.LIME, pos, footPos);
                        }
                    }
                }
            }
        }

        LOGGER.info("Found {} beds.", cachedBeds.size());

        spawnProtectedVillagersForBed(level);
    }

    /**
     * Expects npcs.RED in the map config to be a list of two [x, y, z] offsets from RED's bed
     * head: the item shop first and the upgrades keeper second. Each team with a found bed gets
     * both keepers, at those offsets rotated for the team and added to its own bed head. Nothing
     * spawns without a config, a valid RED entry and a found RED bed.
     */
    public void spawnProtectedVillagersForBed(ServerLevel level) {
        // 1. Grab the red relative offsets for generating Shop and Upgrades
        if (currentMapConfig == null || currentMapConfig.npcs == null) return;

        // Use safe Object type fetching to prevent Gson parsing crashes
        Object redNpcDataObj = currentMapConfig.npcs.get("RED");
        // Gson stores npcs values as plain Objects, so the RED entry is checked to be a list of at
        // least two entries before use.
        if (!(redNpcDataObj instanceof List<?> redNpcList) || redNpcList.size() < 2) {
            LOGGER.error("Master RED NPC configuration is missing or invalid in map JSON!");
            return;
        }

        // Index 0 is the item shop offset and index 1 the upgrades offset; if either fails to
        // parse, nothing is spawned.
        BlockPos redRelShop = parseOffset(redNpcList.get(0));
        BlockPos redRelUpgrades = parseOffset(redNpcList.get(1));

        if (redRelShop == null || redRelUpgrades == null) return;

        // 2. Find the exact coordinates of the RED team's bed on the current map
        BlockPos redBedPos = cachedBeds.get(TeamColor.RED);
        // RED's bed is only a gate here; every keeper is placed relative to its own team's bed.
        if (redBedPos == null) return;

        // 3. Iterate over every team to spawn shops for all active teams
        for (TeamColor team : TeamColor.values()) {
            BlockPos teamBedPos = cachedBeds.get(team);
            if (teamBedPos != null) {
                // Project offsets based on the rotation
                BlockPos relShop = rotateOffsetForTeam(redRelShop, team);
                BlockPos relUpgrades = rotateOffsetForTeam(redRelUpgrades, team);

                BlockPos shopPos = new BlockPos(
                        teamBedPos.getX() + relShop.getX(),
                        teamBedPos.getY() + relShop.getY(),
                        teamBedPos.getZ() + relShop.getZ()
                );

                BlockPos upgradesPos = new BlockPos(
                        teamBedPos.getX() + relUpgrades.getX(),
                        teamBedPos.getY() + relUpgrades.getY(),
                        teamBedPos.getZ() + relUpgrades.getZ()
                );

                // Item Shop, facing the Upgrades keeper
                spawnFacingShopKeeper(level, shopPos, upgradesPos, Component.literal("Item Shop"),
                        (lvl, player, name) -> openItemShopMenu(lvl, player, name));

                // Upgrades, facing the Item Shop keeper
                spawnFacingShopKeeper(level, upgradesPos, shopPos, Component.literal("Upgrades"),
                        (lvl, player, name) -> openUpgradesMenu(lvl, player, name));
            }
        }
    }

    /**
     * Spawns a silent, stationary shopkeeper facing lookAtPos that opens a menu on interaction.
     */
    private void spawnFacingShopKeeper(ServerLevel level, BlockPos pos, BlockPos lookAtPos, Component name, ShopMenuOpener menuOpener) {
        // An anonymous Mob using the villager entity type. Its three sound hooks return null so it
        // stays silent, and right-clicking opens the menu on the server side only.
        Mob mob = new Mob(EntityType.VILLAGER, level) {
            @Override protected SoundEvent getAmbientSound() { return null; }
            @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }
            @Override protected SoundEvent getDeathSound() { return null; }

            @Override
            public InteractionResult mobInteract(Player player, InteractionHand hand) {
                if (!level.isClientSide()) {
                    menuOpener.open(level, player, name);
                }
                // SUCCESS is returned on both sides so the interaction counts as handled.
                return InteractionResult.SUCCESS;
            }
        };

        // Exact center coordinate position arrangement
        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;

        mob.setPos(x, y, z);

        // Calculate rotation yaw to force the face to look squarely at the target block
        double targetX = lookAtPos.getX() + 0.5;
        double targetZ = lookAtPos.getZ() + 0.5;
        double dx = targetX - x;
        double dz = targetZ - z;

        // atan2 gives the angle from +X toward +Z, and Minecraft yaw 0 faces +Z, so 90 degrees is
        // subtracted. A target straight along +Z gives atan2 = 90 and yaw 0; along +X, 0 and yaw
        // -90.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);

        // Invulnerable with no AI, so it neither moves nor takes damage; persistence keeps it from
        // despawning on its own.
        mob.setInvulnerable(true);
        mob.setNoAi(true);
        mob.setPersistenceRequired();

        if (mob instanceof Villager villager) {
            Holder<VillagerType> villagerType =
                    BuiltInRegistries.VILLAGER_TYPE
                            .getOrThrow(VillagerType.PLAINS);

            Holder<VillagerProfession> noneProfession =
                    BuiltInRegistries.VILLAGER_PROFESSION
                            .getOrThrow(VillagerProfession.NONE);

            villager.setVillagerData(new VillagerData(villagerType, noneProfession, 1));
        }

        mob.setCustomName(name);
        mob.setCustomNameVisible(true);

        level.addFreshEntity(mob);
    }

    /**
     * Accepts a list of at least three numbers and truncates each to an int, so 2.7 becomes 2.
     * Anything else, including non-numeric entries, yields null.
     */
    private BlockPos parseOffset(Object npcDataObj) {
        if (npcDataObj instanceof List<?> list && list.size() >= 3) {
            try {
                // Gson parses JSON numbers as Doubles
                int x = ((Number) list.get(0)).intValue();
                int y = ((Number) list.get(1)).intValue();
                int z = ((Number) list.get(2)).intValue();
                return new BlockPos(x, y, z);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The result depends only on defaultName: "Item" gives "Item Shop".
     */
    private String parseName(Object npcDataObj, String defaultName) {
        return defaultName + " Shop";
    }

    /**
     * Spawns a real Villager as a frozen, invulnerable, persistent level-2 plains toolsmith. The
     * name tag is set and shown only for a non-empty customName.
     */
    public void spawnCustomShopKeeper(ServerLevel level, BlockPos pos, TeamColor team, String customName) {
        // 1. Spawn the villager centered on the block
        Villager shopVillager = new Villager(EntityType.VILLAGER, level);
        shopVillager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);

        // 2. Lock into place persistently
        shopVillager.setNoAi(true);
        shopVillager.setInvulnerable(true);
        shopVillager.setPersistenceRequired();

        // 3. Set villager data through the registry holders
        Holder<VillagerType> villagerType =
                BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS);

        Holder<VillagerProfession> villagerProfession =
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.TOOLSMITH);

        shopVillager.setVillagerData(new VillagerData(
                villagerType,
                villagerProfession,
                2
        ));

        // 4. Optional custom name tag
        if (customName != null && !customName.isEmpty()) {
            shopVillager.setCustomName(Component.literal(customName));
            shopVillager.setCustomNameVisible(true);
        }

        // 5. Add to the world
        level.addFreshEntity(shopVillager);
    }

    /**
     * A placed trapped chest is removed again and replaced by a pop-up tower built toward the way
     * the placing player faces, in that player's team wool. Other blocks are left untouched.
     */
    public static void handleChestPlacement(ServerLevel level, ServerPlayer player, BlockPos chestPos, BlockState placedBlock) {
        if (!placedBlock.is(Blocks.TRAPPED_CHEST)) {
            return;
        }

        level.setBlock(chestPos, Blocks.AIR.defaultBlockState(), 3);
        Direction facing = player.getDirection();
        BlockState teamWool = PopUpTowerManager.getTeamWoolColor(player);
        PopUpTowerManager.runTowerAnimation(level, chestPos, facing, teamWool);
    }

    /**
     * True while the team still holds a bed entry.
     */
    public static boolean teamHasBed(TeamColor team) {
        return cachedBeds.containsKey(team);
    }


    /**
     * Counts teams that have at least one assigned player and still have a bed or a non-spectator
     * member; colors no player was dealt are ignored.
     */
    public int getLivingTeamsCount() {
        int count = 0;

        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            if (teamPlayers.isEmpty()) continue;

            boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());
            boolean hasBed = cachedBeds.containsKey(team);

            if (hasLivingPlayers || hasBed) {
                count++;
            }
        }

        return count;
    }

    /**
     * Linear scan of playerTeams that builds a new list on each call; a color with no players
     * gives an empty list.
     */
    public static List<ServerPlayer> getPlayersOnTeam(TeamColor team) {
        List<ServerPlayer> list = new ArrayList<>();
        for (Map.Entry<ServerPlayer, TeamColor> entry : playerTeams.entrySet()) {
            if (entry.getValue() == team) list.add(entry.getKey());
        }
        return list;
    }

    /**
     * Static win check. One active team triggers victory. No active team shows a draw title to
     * every online player and schedules clearGame five seconds later. It returns at once while no
     * game runs or after an outcome, does nothing without staticServer, and isGameOver stops a
     * second result.
     */
    public static void checkWinCondition() {
        if (!started || isGameOver) return;

        List<TeamColor> activeTeams = new ArrayList<>();

        for (TeamColor team : TeamColor.values()) {
            // Get all players registered under this team color
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            if (teamPlayers.isEmpty()) continue;

            // A team is "alive" if it has at least one non-spectator member
            // OR still has its bed, since then its players can respawn
            boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());
            boolean hasBed = cachedBeds.containsKey(team);

            if (hasLivingPlayers || hasBed) {
                activeTeams.add(team);
            }
        }

        // Trigger victory only when a single active team remains on the map
        if (activeTeams.size() == 1 && staticServer != null) {
            TeamColor winningTeam = activeTeams.get(0);
            triggerVictory(winningTeam);
        }
        else if (activeTeams.isEmpty() && staticServer != null) {
            // Edge case: Everyone died and nobody has beds left (Draws)
            isGameOver = true;
            for (ServerPlayer player : staticServer.getPlayerList().getPlayers()) {
                player.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal("§c§lDRAW")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("§7No teams survived!")));
            }

            // Reset the game after a 5 second delay
            staticServer.execute(() -> {
                MinecraftServer srv = staticServer;
                // A daemon Timer waits off the server thread so the tick loop is not blocked. Its
                // task cancels the timer, ending that thread, and hands clearGame back to the
                // server thread through execute.
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        srv.execute(HypixelMod::clearGame);
                    }
                }, 5000);
            });
        }
    }

    /**
     * Marks the game over first, so repeated checks stop at once. Every online player gets a
     * title: anyone not on the winning team, including players outside the match, sees GAME OVER
     * with the winner's name. The reset follows after the same five-second daemon timer used for a
     * draw.
     */
    private static void triggerVictory(TeamColor winningTeam) {
        isGameOver = true;
        if (staticServer == null) return;

        for (ServerPlayer player : staticServer.getPlayerList().getPlayers()) {
            boolean isWinner = playerTeams.get(player) == winningTeam;

            String titleText = isWinner ? "§6§lVICTORY!" : "§c§lGAME OVER!";
            String subtitleText = isWinner
                    ? "§eYour team won the Bedwars match!"
                    : "§7Team " + winningTeam.name() + " won!";

            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(titleText)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitleText)));
        }

        // Wait 5 seconds, then reset the game
        staticServer.execute(() -> {
            MinecraftServer srv = staticServer;
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    srv.execute(HypixelMod::clearGame);
                }
            }, 5000);
        });
    }



















    /**
     * A 9×6 chest menu whose 54 container slots are display-only. Row 0 holds the category tabs,
     * and clicking one reopens the menu on that tab. Wares start at slot 19 and are bought when
     * clicked. It is an inner class, so building one needs a BedwarsGame instance. It keeps the
     * player it was opened for in order to price tool tiers.
     */
    public class BedWarsShopMenu extends ChestMenu {
        private final ServerLevel level;
        private final Component menuName;
        private final Player shopPlayer;
        private final int currentTabIndex;

        public BedWarsShopMenu(int containerId, Inventory playerInventory, ServerLevel level, Component menuName, int tabIndex) {
            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(54), 6);
            this.level = level;
            this.menuName = menuName;
            this.shopPlayer = playerInventory.player;
            this.currentTabIndex = tabIndex;

            // Each of the 54 container slots is swapped for one whose mayPickup runs the click
            // logic on the server and then refuses, so no shop item can be taken. Player inventory
            // slots after index 53 are left as they were.
            for (int i = 0; i < 54; i++) {
                Slot originalSlot = this.slots.get(i);
                int slotIndex = i;

                this.slots.set(i, new Slot(originalSlot.container, originalSlot.index, originalSlot.x, originalSlot.y) {
                    @Override
                    public boolean mayPickup(Player player) {
                        if (slotIndex >= 54) return true;

                        // In the top row, the slot index doubles as the tab index passed to the
                        // reopened menu.
                        if (slotIndex >= 0 && slotIndex <= 8) {
                            if (!level.isClientSide()) openTabbedShopMenu(level, player, menuName, slotIndex);
                            return false;
                        }

                        // Slots 9 to 18, and empty slots from 19 on, trigger nothing.
                        if (slotIndex >= 19 && slotIndex < 54) {
                            if (!level.isClientSide()) {
                                ItemStack clickedShopItem = this.getItem();
                                if (!clickedShopItem.isEmpty()) handlePurchase(player, clickedShopItem, slotIndex);
                            }
                            return false;
                        }
                        return false;
                    }
                });
            }
            // Filled only after the slots are replaced, so the items sit in the display-only
            // slots.
            populateShopContents(tabIndex);
        }

        /**
         * Falls back to white wool when the player has no team or is not a server player. The
         * count is kept, so 16 white wool bought by a team member becomes 16 of that team's wool
         * item.
         */
        private ItemStack getTeamColoredWool(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) {
                team = BedwarsGame.playerTeams.get(sp);
            }
            Item wool = (team != null) ? team.getWoolItem() : Items.WHITE_WOOL;
            return new ItemStack(wool, count);
        }

        /**
         * Terracotta counterpart of getTeamColoredWool, with white terracotta as the fallback.
         */
        private ItemStack getTeamColoredTerracotta(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) {
                team = BedwarsGame.playerTeams.get(sp);
            }
            Item terracotta = (team != null) ? team.getTerracottaItem() : Items.WHITE_TERRACOTTA;
            return new ItemStack(terracotta, count);
        }

        /**
         * Glass counterpart of getTeamColoredWool, with white stained glass as the fallback.
         */
        private ItemStack getTeamColoredGlass(Player player, int count) {
            TeamColor team = null;
            if (player instanceof ServerPlayer sp) {
                team = BedwarsGame.playerTeams.get(sp);
            }
            Item glass = (team != null) ? team.getGlassItem() : Items.WHITE_STAINED_GLASS;
            return new ItemStack(glass, count);
        }
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            if (index < 54) {
                return ItemStack.EMPTY;
            }
            return super.quickMoveStack(player, index);
        }


        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        private void populateShopContents(int tabIndex) {
            HolderLookup.Provider registries = level.registryAccess();

            Holder<Enchantment> unbreakingHolder =
                    registries.lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.UNBREAKING);

            Holder<Enchantment> knockbackHolder =
                    registries.lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.KNOCKBACK);

            Holder<Enchantment> powerHolder =
                    registries.lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.POWER);

            Holder<Enchantment> punchHolder =
                    registries.lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.PUNCH);
            Holder<Enchantment> efficiencyHolder =
                    registries.lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.EFFICIENCY);

            // ROW 0 : Category Navigator Tab Icons
            ItemStack quickBuyIcon = new ItemStack(Items.NETHER_STAR);
            quickBuyIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Quick Buy").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 0) quickBuyIcon.enchant(unbreakingHolder, 1);
            this.getSlot(0).set(quickBuyIcon);

            ItemStack weaponsIcon = new ItemStack(Items.IRON_SWORD);
            weaponsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Weapons").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 1) weaponsIcon.enchant(unbreakingHolder, 1);
            this.getSlot(1).set(weaponsIcon);

            ItemStack armorIcon = new ItemStack(Items.IRON_CHESTPLATE);
            armorIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Armor").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 2) armorIcon.enchant(unbreakingHolder, 1);
            this.getSlot(2).set(armorIcon);

            ItemStack toolsIcon = new ItemStack(Items.WOODEN_PICKAXE);
            toolsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Tools").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 3) toolsIcon.enchant(unbreakingHolder, 1);
            this.getSlot(3).set(toolsIcon);

            ItemStack bowsIcon = new ItemStack(Items.BOW);
            bowsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Bows").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 4) bowsIcon.enchant(unbreakingHolder, 1);
            this.getSlot(4).set(bowsIcon);

            ItemStack blocksIcon = new ItemStack(Items.WHITE_WOOL);
            blocksIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Blocks").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 5) blocksIcon.enchant(unbreakingHolder, 1);
            this.getSlot(5).set(blocksIcon);

            ItemStack utilitiesIcon = new ItemStack(Items.ENDER_PEARL);
            utilitiesIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Utilities").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 6) utilitiesIcon.enchant(unbreakingHolder, 1);
            this.getSlot(6).set(utilitiesIcon);

            ItemStack potionsIcon = new ItemStack(Items.BREWING_STAND);
            potionsIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Potions").withStyle(ChatFormatting.YELLOW));
            if (tabIndex == 7) potionsIcon.enchant(unbreakingHolder, 1);
            this.getSlot(7).set(potionsIcon);

            // CONTENT ROWS (1-5)
            if (tabIndex == 0) {
                // Quick Buy Page
                this.getSlot(19).set(createShopItem(Items.STONE_SWORD, "10 Iron"));
                this.getSlot(20).set(createShopItem(Items.IRON_SWORD, "7 Gold"));
                this.getSlot(21).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));
                this.getSlot(22).set(createShopItem(Items.WHITE_WOOL, 16, "4 Iron"));
                this.getSlot(23).set(createShopItem(Items.ENDER_PEARL, "4 Emeralds"));
                this.getSlot(24).set(createShopItem(Items.ORANGE_TERRACOTTA, 16, "12 Iron"));
                this.getSlot(25).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));
            } else if (tabIndex == 1) {
                // Weapons Page

                this.getSlot(19).set(createShopItem(Items.STONE_SWORD, "10 Iron"));
                this.getSlot(20).set(createShopItem(Items.IRON_SWORD, "7 Gold"));
                this.getSlot(21).set(createShopItem(Items.DIAMOND_SWORD, "3 Emeralds"));

                ItemStack kbStick = new ItemStack(Items.STICK);
                kbStick.enchant(knockbackHolder, 5);
                kbStick.set(DataComponents.CUSTOM_NAME, Component.literal("Knockback V Stick").withStyle(ChatFormatting.RED));
                setLore(kbStick, "5 Gold");
                this.getSlot(22).set(kbStick);
            } else if (tabIndex == 2) {
                // Armor Page

                ItemStack chainArmor = createShopItem(Items.CHAINMAIL_BOOTS, "24 Iron (Permanent)");
                chainArmor.set(DataComponents.CUSTOM_NAME, Component.literal("Chainmail Armor").withStyle(ChatFormatting.WHITE));
                this.getSlot(19).set(chainArmor);

                ItemStack ironArmor = createShopItem(Items.IRON_BOOTS, "12 Gold (Permanent)");
                ironArmor.set(DataComponents.CUSTOM_NAME, Component.literal("Iron Armor").withStyle(ChatFormatting.WHITE));
                this.getSlot(20).set(ironArmor);

                ItemStack diamondArmor = createShopItem(Items.DIAMOND_BOOTS, "6 Emeralds (Permanent)");
                diamondArmor.set(DataComponents.CUSTOM_NAME, Component.literal("Diamond Armor").withStyle(ChatFormatting.AQUA));
                this.getSlot(21).set(diamondArmor);
            } else if (tabIndex == 3) {
                // Tools Page
                int pickaxeTier = getPlayerPickaxeTier(shopPlayer);
                int axeTier = getPlayerAxeTier(shopPlayer);

                // Slot 19: Pickaxe Progression
                if (pickaxeTier == 1) {
                    ItemStack woodPick = new ItemStack(Items.WOODEN_PICKAXE);
                    woodPick.enchant(efficiencyHolder, 1);
                    setLore(woodPick, "10 Iron");
                    this.getSlot(19).set(woodPick);
                } else if (pickaxeTier == 2) {
                    ItemStack ironPick = new ItemStack(Items.IRON_PICKAXE);
                    ironPick.enchant(efficiencyHolder, 2);
                    setLore(ironPick, "6 Gold");
                    this.getSlot(19).set(ironPick);
                } else if (pickaxeTier == 3) {
                    ItemStack goldPick = new ItemStack(Items.GOLDEN_PICKAXE);
                    goldPick.enchant(efficiencyHolder, 3);
                    setLore(goldPick, "3 Emeralds");
                    this.getSlot(19).set(goldPick);
                } else if (pickaxeTier == 4) {
                    ItemStack diamondPick = new ItemStack(Items.DIAMOND_PICKAXE);
                    diamondPick.enchant(efficiencyHolder, 4);
                    setLore(diamondPick, "6 Emeralds");
                    this.getSlot(19).set(diamondPick);
                } else {
                    ItemStack maxPick = new ItemStack(Items.DIAMOND_PICKAXE);
                    maxPick.enchant(efficiencyHolder, 4);
                    maxPick.set(DataComponents.CUSTOM_NAME, Component.literal("Max Tier Reached").withStyle(ChatFormatting.RED));
                    this.getSlot(19).set(maxPick);
                }

                // Slot 20: Axe Progression
                if (axeTier == 1) {
                    ItemStack woodAxe = new ItemStack(Items.WOODEN_AXE);
                    woodAxe.enchant(efficiencyHolder, 1);
                    setLore(woodAxe, "10 Iron");
                    this.getSlot(20).set(woodAxe);
                } else if (axeTier == 2) {
                    ItemStack ironAxe = new ItemStack(Items.IRON_AXE);
                    ironAxe.enchant(efficiencyHolder, 2);
                    setLore(ironAxe, "6 Gold");
                    this.getSlot(20).set(ironAxe);
                } else if (axeTier == 3) {
                    ItemStack goldAxe = new ItemStack(Items.GOLDEN_AXE);
                    goldAxe.enchant(efficiencyHolder, 3);
                    setLore(goldAxe, "3 Emeralds");
                    this.getSlot(20).set(goldAxe);
                } else if (axeTier == 4) {
                    ItemStack diamondAxe = new ItemStack(Items.DIAMOND_AXE);
                    diamondAxe.enchant(efficiencyHolder, 4);
                    setLore(diamondAxe, "6 Emeralds");
                    this.getSlot(20).set(diamondAxe);
                } else {
                    ItemStack maxAxe = new ItemStack(Items.DIAMOND_AXE);
                    maxAxe.enchant(efficiencyHolder, 4);
                    maxAxe.set(DataComponents.CUSTOM_NAME, Component.literal("Max Tier Reached").withStyle(ChatFormatting.RED));
                    this.getSlot(20).set(maxAxe);
                }

                // Slot 21: Shears
                if (!hasPlayerShears(shopPlayer)) {
                    this.getSlot(21).set(createShopItem(Items.SHEARS, "20 Iron (Permanent)"));
                } else {
                    ItemStack maxShears = new ItemStack(Items.SHEARS);
                    maxShears.set(DataComponents.CUSTOM_NAME, Component.literal("Already Owned").withStyle(ChatFormatting.GREEN));
                    this.getSlot(21).set(maxShears);
                }
            } else if (tabIndex == 4) {
                // Bows Page

                this.getSlot(19).set(createShopItem(Items.BOW, "12 Gold"));

                ItemStack powerBow = new ItemStack(Items.BOW);
                powerBow.enchant(powerHolder, 1);
                powerBow.set(DataComponents.CUSTOM_NAME, Component.literal("Power Bow").withStyle(ChatFormatting.GOLD));
                setLore(powerBow, "24 Gold");
                this.getSlot(20).set(powerBow);

                ItemStack punchBow = new ItemStack(Items.BOW);
                // Sold as the Punch Bow, carrying Power II and Punch II.
                punchBow.enchant(powerHolder, 2);
                punchBow.enchant(punchHolder, 2);
                punchBow.set(DataComponents.CUSTOM_NAME, Component.literal("Punch Bow").withStyle(ChatFormatting.GOLD));
                setLore(punchBow, "6 Emeralds");
                this.getSlot(21).set(punchBow);

                this.getSlot(22).set(createShopItem(Items.ARROW, 8, "2 Gold"));
            } else if (tabIndex == 5) {
                // Blocks Page
                this.getSlot(19).set(createShopItem(Items.WHITE_WOOL, 16, "4 Iron"));
                this.getSlot(20).set(createShopItem(Items.ORANGE_TERRACOTTA, 16, "12 Iron"));
                this.getSlot(21).set(createShopItem(Items.WHITE_STAINED_GLASS, 4, "12 Iron"));
                this.getSlot(22).set(createShopItem(Items.LADDER, 16, "4 Iron"));
                this.getSlot(23).set(createShopItem(Items.END_STONE, 12, "24 Iron"));
                this.getSlot(24).set(createShopItem(Items.OBSIDIAN, 4, "4 Emeralds"));
            } else if (tabIndex == 6) {
                // Utilities Page
                this.getSlot(19).set(createShopItem(Items.GOLDEN_APPLE, "3 Gold"));
                this.getSlot(20).set(createShopItem(Items.TNT, "8 Gold"));
                this.getSlot(21).set(createShopItem(Items.ENDER_PEARL, "4 Emeralds"));
                this.getSlot(22).set(createShopItem(Items.WATER_BUCKET, "6 Gold"));
                ItemStack fireCharge = new ItemStack(Items.FIRE_CHARGE);

                fireCharge.set(DataComponents.CUSTOM_NAME, Component.literal("FireBall").withStyle(ChatFormatting.RED));
                setLore(fireCharge, "40 Iron");
                this.getSlot(23).set(fireCharge);
                ItemStack bedbug = new ItemStack(Items.SNOWBALL); // Bedbug is sold as a renamed snowball
                bedbug.set(DataComponents.CUSTOM_NAME, Component.literal("Bedbug").withStyle(ChatFormatting.GRAY));
                setLore(bedbug, "24 Iron");
                this.getSlot(24).set(bedbug);
                ItemStack bridgeEgg = new ItemStack(Items.EGG);
                bridgeEgg.set(DataComponents.CUSTOM_NAME, Component.literal("Bridge Egg").withStyle(ChatFormatting.AQUA));
                setLore(bridgeEgg, "1 Emerald");
                this.getSlot(25).set(bridgeEgg);
                ItemStack protector = new ItemStack(Items.IRON_GOLEM_SPAWN_EGG);
                protector.set(DataComponents.CUSTOM_NAME, Component.literal("Golem Protector").withStyle(ChatFormatting.GREEN));
                setLore(protector, "120 Iron");
                this.getSlot(28).set(protector);
                ItemStack compactPopupTower = new ItemStack(Items.TRAPPED_CHEST);
                compactPopupTower.set(DataComponents.CUSTOM_NAME, Component.literal("Compact Popup Tower").withStyle(ChatFormatting.GRAY));
                setLore(compactPopupTower, "24 Iron");
                this.getSlot(29).set(compactPopupTower);
                ItemStack sponge = new ItemStack(Items.SPONGE,6);
                sponge.set(DataComponents.CUSTOM_NAME, Component.literal("Sponge").withStyle(ChatFormatting.GRAY));
                setLore(sponge, "3 Gold");
                this.getSlot(30).set(sponge);
                ItemStack magicMilk = new ItemStack(Items.MILK_BUCKET);
                magicMilk.set(DataComponents.CUSTOM_NAME, Component.literal("MAGIC MILK").withStyle(ChatFormatting.GRAY));
                setLore(magicMilk, "4 Gold");
                this.getSlot(31).set(magicMilk);
            } else if (tabIndex == 7) {
                // Potions Page
                ItemStack jumpPotion = new ItemStack(Items.SPLASH_POTION);
                // wrapAsHolder turns the potion value back into a registry holder, which the
                // potion contents store.
                jumpPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(
                        BuiltInRegistries.POTION.wrapAsHolder(Potions.LEAPING.value())));
                jumpPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Leaping").withStyle(ChatFormatting.GREEN));
                setLore(jumpPotion, "1 Emerald");
                this.getSlot(19).set(jumpPotion);

                ItemStack strengthPotion = new ItemStack(Items.SPLASH_POTION);
                strengthPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(
                        BuiltInRegistries.POTION.wrapAsHolder(Potions.STRENGTH.value())));
                strengthPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Strength").withStyle(ChatFormatting.DARK_RED));
                setLore(strengthPotion, "1 Emerald");
                this.getSlot(20).set(strengthPotion);

                ItemStack invisPotion = new ItemStack(Items.SPLASH_POTION);
                invisPotion.set(DataComponents.POTION_CONTENTS, new PotionContents(
                        BuiltInRegistries.POTION.wrapAsHolder(Potions.INVISIBILITY.value())));
                invisPotion.set(DataComponents.CUSTOM_NAME, Component.literal("Splash Potion of Invisibility").withStyle(ChatFormatting.WHITE));
                setLore(invisPotion, "2 Emeralds");
                this.getSlot(21).set(invisPotion);
            }
        }

        /**
         * Runs on a server-side click. It parses the cost from the lore and refuses capped items
         * by display name before charging. After taking the currency it builds a lore-free copy of
         * the ware. Block wares are swapped for the team's color, armor is equipped, swords
         * replace a wooden sword, and tools replace their kind and refresh the menu. Shears are a
         * one-time buy, and everything else goes to the inventory or is dropped when the add
         * fails.
         */
        private void handlePurchase(Player player, ItemStack item, int slotIndex) {
            Item rawItem = item.getItem();
            String itemName = item.getHoverName().getString();
            String costText = getCostText(item);

            if (costText == null) return;

            CurrencyCost cost = parseCost(costText);
            if (cost == null) return;

            // Skip repeated purchase actions on capped/already-owned items
            if (itemName.contains("Permanent") || itemName.contains("Already Owned") || itemName.contains("Max Tier Reached")) {
                return;
            }

            // 1. Check and deduct the currency
            if (!hasAndRemoveCurrency(player, cost.currencyItem, cost.amount)) {
                player.sendSystemMessage(Component.literal("Not enough " + cost.currencyName + "!").withStyle(ChatFormatting.RED));
                return;
            }

            ItemStack itemToGive = item.copy();
            // The copy loses its cost lore, so the bought item carries no shop text.
            itemToGive.remove(DataComponents.LORE);

            // 2. Swap blocks for the buyer's team color
            if (rawItem == Items.WHITE_WOOL) {
                itemToGive = getTeamColoredWool(player, item.getCount());
            } else if (rawItem == Items.ORANGE_TERRACOTTA) {
                itemToGive = getTeamColoredTerracotta(player, item.getCount());
            } else if (rawItem == Items.WHITE_STAINED_GLASS) {
                itemToGive = getTeamColoredGlass(player, item.getCount());
            }

            // 3. Delegate by item type name
            if (isArmorItem(rawItem)) {
                handleArmorPurchase(player, rawItem);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                // Armor is equipped directly, not added to the inventory
                return;
            }

            String itemStrName = rawItem.toString().toLowerCase();
            if (itemStrName.contains("sword")) {
                handleSwordPurchase(player, itemToGive);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                return;
            }

            // Pickaxes are tested before axes, because the name "pickaxe" also contains "axe".
            if (itemStrName.contains("pickaxe")) {
                handleToolPurchase(player, itemToGive, ToolType.PICKAXE);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                // Refresh the menu to show the next tier
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }

            if (itemStrName.contains("axe") && !itemStrName.contains("pickaxe")) {
                handleToolPurchase(player, itemToGive, ToolType.AXE);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                // Refresh the menu to show the next tier
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }

            // ONE-TIME BUY ONLY LOGIC (SHEARS)
            if (rawItem == Items.SHEARS) {
                ItemStack shearsStack = new ItemStack(Items.SHEARS);
                if (player.getInventory().contains(shearsStack)) {
                    // Exit silently, giving back the payment, if the player already owns a pair
                    player.getInventory().add(new ItemStack(cost.currencyItem, cost.amount));
                    return;
                }
                player.getInventory().add(itemToGive);
                player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
                openTabbedShopMenu(level, player, menuName, currentTabIndex);
                return;
            }

            // 4. Default: add to the inventory, drop if full
            if (!player.getInventory().add(itemToGive)) {
                player.drop(itemToGive, false);
            }
            player.sendSystemMessage(Component.literal("Successfully purchased " + itemName).withStyle(ChatFormatting.GREEN));
        }
        /**
         * Returns the tier to offer next: 1 with no pickaxe, 2 with wooden, 3 with iron, 4 with
         * golden, and 5 as soon as a diamond pickaxe is found. The highest kind owned wins, so
         * wooden plus iron gives 3.
         */
        private int getPlayerPickaxeTier(Player player) {
            Inventory inv = player.getInventory();
            int tier = 1; // Start at Wooden (Tier 1)
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    if (stack.is(Items.DIAMOND_PICKAXE)) return 5; // Max Cap Tier
                    if (stack.is(Items.GOLDEN_PICKAXE)) tier = Math.max(tier, 4);
                    else if (stack.is(Items.IRON_PICKAXE)) tier = Math.max(tier, 3);
                    else if (stack.is(Items.WOODEN_PICKAXE)) tier = Math.max(tier, 2);
                }
            }
            return tier;
        }

        /**
         * Uses the same tiers as pickaxes, applied to axes; the description-id filter excludes
         * pickaxes before the item checks.
         */
        private int getPlayerAxeTier(Player player) {
            Inventory inv = player.getInventory();
            int tier = 1; // Start at Wooden (Tier 1)
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    String name = stack.getItem().getDescriptionId().toLowerCase();
                    if (name.contains("axe") && !name.contains("pickaxe")) {
                        if (stack.is(Items.DIAMOND_AXE)) return 5; // Max Cap Tier
                        if (stack.is(Items.GOLDEN_AXE)) tier = Math.max(tier, 4);
                        else if (stack.is(Items.IRON_AXE)) tier = Math.max(tier, 3);
                        else if (stack.is(Items.WOODEN_AXE)) tier = Math.max(tier, 2);
                    }
                }
            }
            return tier;
        }

        private boolean hasPlayerShears(Player player) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(Items.SHEARS)) return true;
            }
            return false;
        }

        /**
         * Reads only the first lore line, which must start with "Cost: "; those six characters are
         * cut off, so "Cost: 24 Iron (Permanent)" yields "24 Iron (Permanent)". No lore, or any
         * other prefix, gives null and makes the click do nothing.
         */
        private String getCostText(ItemStack item) {
            ItemLore loreComponent = item.get(DataComponents.LORE);
            if (loreComponent != null && !loreComponent.lines().isEmpty()) {
                String fullText = loreComponent.lines().get(0).getString();
                if (fullText.startsWith("Cost: ")) {
                    return fullText.substring(6).trim();
                }
            }
            return null;
        }

        /**
         * After stripping parenthesised notes, it splits on single spaces. The first word must be
         * an integer and the second must start with iron, gold or emerald in any case; otherwise
         * the result is null. "4 Emeralds" gives 4 emeralds.
         */
        private CurrencyCost parseCost(String costText) {
            // Strip off everything in parentheses before parsing
            // This turns "24 Iron (Permanent)" into "24 Iron"
            String cleanText = costText.replaceAll("\\s*\\(.*?\\)", "").trim();

            String[] parts = cleanText.split(" ");
            if (parts.length < 2) return null;

            int amount;
            try {
                amount = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                return null;
            }

            String type = parts[1].toLowerCase();
            Item currencyItem;
            String currencyName;

            if (type.startsWith("iron")) {
                currencyItem = Items.IRON_INGOT;
                currencyName = "Iron";
            } else if (type.startsWith("gold")) {
                currencyItem = Items.GOLD_INGOT;
                currencyName = "Gold";
            } else if (type.startsWith("emerald")) {
                currencyItem = Items.EMERALD;
                currencyName = "Emeralds";
            } else {
                return null;
            }
            return new CurrencyCost(currencyItem, amount, currencyName);
        }
        /**
         * Two passes. The first totals the matching stacks and refuses, touching nothing, when the
         * total is short. The second shrinks stacks in slot order until the price is met. With 3
         * iron in one slot and 10 in a later one, a 10-iron price empties the first and leaves 3
         * in the second.
         */
        private boolean hasAndRemoveCurrency(Player player, Item currencyItem, int requiredAmount) {
            Inventory inv = player.getInventory();
            int totalFound = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(currencyItem)) {
                    totalFound += stack.getCount();
                }
            }
            if (totalFound < requiredAmount) return false;

            int remainingToRemove = requiredAmount;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(currencyItem)) {
                    int toRemove = Math.min(stack.getCount(), remainingToRemove);
                    stack.shrink(toRemove);
                    remainingToRemove -= toRemove;
                    if (remainingToRemove <= 0) break;
                }
            }
            return true;
        }

        /**
         * Boots go into the feet slot and the matching leggings into the legs slot, replacing
         * whatever was worn there. Leggings bought alone go only to the legs slot.
         */
        private void handleArmorPurchase(Player player, Item newArmorItem) {
            String name = newArmorItem.toString().toLowerCase();

            if (name.contains("boots")) {
                player.setItemSlot(EquipmentSlot.FEET, new ItemStack(newArmorItem));

                // Equip the matching leggings too
                Item correspondingLeggings = getMatchingLeggings(newArmorItem);
                if (correspondingLeggings != null) {
                    player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(correspondingLeggings));
                }
            } else if (name.contains("leggings") || name.contains("pants")) {
                player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(newArmorItem));
            }
        }

        /**
         * The first wooden sword in slots 0 to 35 is overwritten by the new sword. Without one the
         * sword is added, and dropped if the add fails. Every placement uses a fresh copy.
         */
        private void handleSwordPurchase(Player player, ItemStack newSwordStack) {
            Inventory inv = player.getInventory();
            boolean replaced = false;

            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && stack.is(Items.WOODEN_SWORD)) {
                    inv.setItem(i, newSwordStack.copy());
                    replaced = true;
                    break;
                }
            }

            if (!replaced && !inv.add(newSwordStack.copy())) {
                player.drop(newSwordStack.copy(), false);
            }
        }

        /**
         * Clears every tool of the bought kind before adding the new one, so the player holds only
         * one pickaxe or axe tier at a time.
         */
        private void handleToolPurchase(Player player, ItemStack newToolStack, ToolType type) {
            Inventory inv = player.getInventory();

            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    if (isToolOfType(stack, type)) {
                        inv.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
            if (!inv.add(newToolStack.copy())) {
                player.drop(newToolStack.copy(), false);
            }
        }

        public enum ToolType {PICKAXE, AXE}

        private boolean isToolOfType(ItemStack stack, ToolType type) {
            String name = stack.getItem().getDescriptionId().toLowerCase();
            if (type == ToolType.PICKAXE) {
                return name.contains("pickaxe");
            } else if (type == ToolType.AXE) {
                return name.contains("axe") && !name.contains("pickaxe");
            }
            return false;
        }

        /**
         * Maps each boots item to the leggings of the same material. Any other item gives null,
         * and then only the boots are equipped.
         */
        private Item getMatchingLeggings(Item bootsItem) {
            if (bootsItem == Items.LEATHER_BOOTS) return Items.LEATHER_LEGGINGS;
            if (bootsItem == Items.CHAINMAIL_BOOTS) return Items.CHAINMAIL_LEGGINGS;
            if (bootsItem == Items.IRON_BOOTS) return Items.IRON_LEGGINGS;
            if (bootsItem == Items.GOLDEN_BOOTS) return Items.GOLDEN_LEGGINGS;
            if (bootsItem == Items.DIAMOND_BOOTS) return Items.DIAMOND_LEGGINGS;
            if (bootsItem == Items.NETHERITE_BOOTS) return Items.NETHERITE_LEGGINGS;
            return null;
        }

        /**
         * Only names containing boots, leggings or pants count as armor, so the armor tab's boot
         * icons route here.
         */
        private boolean isArmorItem(Item item) {
            String name = item.toString().toLowerCase();
            return name.contains("boots") || name.contains("leggings") || name.contains("pants");
        }

        /**
         * A parsed price: the item charged, how many, and the word used in the 'Not enough'
         * message.
         */
        private static class CurrencyCost {
            final Item currencyItem;
            final int amount;
            final String currencyName;

            CurrencyCost(Item currencyItem, int amount, String currencyName) {
                this.currencyItem = currencyItem;
                this.amount = amount;
                this.currencyName = currencyName;
            }
        }

        private ItemStack createShopItem(Item item, String costText) {
            ItemStack stack = new ItemStack(item);
            setLore(stack, costText);
            return stack;
        }

        private ItemStack createShopItem(Item item, int count, String costText) {
            ItemStack stack = new ItemStack(item, count);
            setLore(stack, costText);
            return stack;
        }

        /**
         * Writes a single lore line, 'Cost: <text>', colored by currency, testing iron, then gold,
         * then emerald; getCostText depends on that exact prefix.
         */
        private void setLore(ItemStack stack, String costText) {
            List<Component> lore = new ArrayList<>();
            String lowerCost = costText.toLowerCase();
            Component coloredCost;
            if (lowerCost.contains("iron")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.GRAY);
            } else if (lowerCost.contains("gold")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.GOLD);
            } else if (lowerCost.contains("emerald")) {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.DARK_GREEN);
            } else {
                coloredCost = Component.literal("Cost: " + costText).withStyle(ChatFormatting.YELLOW);
            }
            lore.add(coloredCost);
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }

        /**
         * Opens the shop on the Quick Buy tab.
         */
        public void openItemShopMenu(ServerLevel level, Player player, Component name) {
            openTabbedShopMenu(level, player, name, 0);
        }

        /**
         * Opening a new menu replaces the current one, which is how tab switches and post-purchase
         * refreshes redraw the shop.
         */
        public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
                    name
            ));
        }
        public static void registerDeathHandler() {
            // COPY_FROM runs when the new player entity is created from the old one.
            // We hook it to give starting wooden tools right after the copy.
            ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
                if (alive) return; // Only run when the player died

                Inventory oldInv = oldPlayer.getInventory();
                Inventory newInv = newPlayer.getInventory();

                ServerLevel level = newPlayer.level();
                HolderLookup.Provider registries = level.registryAccess();

                Holder<Enchantment> efficiencyHolder =
                        registries.lookupOrThrow(Registries.ENCHANTMENT)
                                .getOrThrow(Enchantments.EFFICIENCY);

                boolean hadPickaxe = false;
                for (int i = 0; i < oldInv.getContainerSize(); i++) {
                    if (oldInv.getItem(i).getItem().getDescriptionId().toLowerCase().contains("pickaxe")) {
                        hadPickaxe = true; break;
                    }
                }

                boolean hadAxe = false;
                for (int i = 0; i < oldInv.getContainerSize(); i++) {
                    String name = oldInv.getItem(i).getItem().getDescriptionId().toLowerCase();
                    if (name.contains("axe") && !name.contains("pickaxe")) {
                        hadAxe = true; break;
                    }
                }

                // Give wooden tools of the types the player owned
                if (hadPickaxe) {
                    ItemStack defaultWoodPick = new ItemStack(Items.WOODEN_PICKAXE);
                    defaultWoodPick.enchant(efficiencyHolder, 1);
                    newInv.add(defaultWoodPick);
                }
                if (hadAxe) {
                    ItemStack defaultWoodAxe = new ItemStack(Items.WOODEN_AXE);
                    defaultWoodAxe.enchant(efficiencyHolder, 1);
                    newInv.add(defaultWoodAxe);
                }
            });
        }

    }

    /**
     * Outer-class entry point used by the item shopkeepers; the inner class repeats these two
     * methods so a menu can reopen itself.
     */
    public void openItemShopMenu(ServerLevel level, Player player, Component name) {
        openTabbedShopMenu(level, player, name, 0);
    }

    public void openTabbedShopMenu(ServerLevel level, Player player, Component name, int tabIndex) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new BedWarsShopMenu(containerId, inventory, level, name, tabIndex),
                name
        ));
    }

    /**
     * Opens the team upgrades menu for the clicking player; BedWarsUpgradesMenu casts that player
     * to ServerPlayer.
     */
    private void openUpgradesMenu(ServerLevel level, Player player, Component name) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new BedWarsUpgradesMenu(containerId, inventory, level),
                name
        ));
    }


    /**
     * Static 9×6 chest menu for team upgrades and traps. Every one of its 54 slots refuses pickup
     * and passes non-empty clicks to handleUpgradePurchase. Only slots 10 to 14 (upgrades) and 28
     * to 33 (traps) act; the trap queue in 45 to 47 is display only. It must be opened for a
     * ServerPlayer.
     */
    public static class BedWarsUpgradesMenu extends ChestMenu {
        private final ServerLevel level;
        private final ServerPlayer shopPlayer;

        public BedWarsUpgradesMenu(int containerId, Inventory playerInventory, ServerLevel level) {
            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(54), 6);
            this.level = level;
            this.shopPlayer = (ServerPlayer) playerInventory.player;

            for (int i = 0; i < 54; i++) {
                Slot originalSlot = this.slots.get(i);
                int slotIndex = i;

                // Redirect all clicks through our purchase handler
                this.slots.set(i, new Slot(originalSlot.container, originalSlot.index, originalSlot.x, originalSlot.y) {
                    @Override
                    public boolean mayPickup(Player player) {
                        // Never let display items be picked up; handle the click as a purchase instead
                        if (!level.isClientSide()) {
                            ItemStack clickedItem = this.getItem();
                            if (!clickedItem.isEmpty()) {
                                handleUpgradePurchase((ServerPlayer) player, slotIndex);
                            }
                        }
                        return false;
                    }
                });
            }
            populateUpgradeIcons();
        }

        /**
         * Row 1 shows the five team upgrades with their prices. Row 3 shows six traps, all at the
         * team's current trap cost, and row 5 shows up to three queued traps, with barriers
         * filling the rest. It is rebuilt after a successful trap purchase, so the doubled price
         * and the new queue appear.
         */
        private void populateUpgradeIcons() {
            // Team Upgrades Row
            ItemStack sharpIcon = new ItemStack(Items.IRON_SWORD);
            sharpIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Sharpened Swords").withStyle(ChatFormatting.YELLOW));
            setLore(sharpIcon, "Cost: 4 Diamonds");
            this.getSlot(10).set(sharpIcon);

            ItemStack armorIcon = new ItemStack(Items.DIAMOND_CHESTPLATE);
            armorIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Reinforced Armor").withStyle(ChatFormatting.AQUA));
            setLore(armorIcon, "Cost: 2/4/8/16 Diamonds");
            this.getSlot(11).set(armorIcon);

            ItemStack healIcon = new ItemStack(Items.BEACON);
            healIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Heal Pool").withStyle(ChatFormatting.LIGHT_PURPLE));
            setLore(healIcon, "Cost: 2 Diamonds");
            this.getSlot(12).set(healIcon);

            ItemStack hasteIcon = new ItemStack(Items.GOLDEN_PICKAXE);
            hasteIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Maniac Miner").withStyle(ChatFormatting.GOLD));
            setLore(hasteIcon, "Cost: 4/6/8 Diamonds");
            this.getSlot(13).set(hasteIcon);

            ItemStack forgeIcon = new ItemStack(Items.FURNACE);
            forgeIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Forge").withStyle(ChatFormatting.GRAY));
            setLore(forgeIcon, "Cost: 4/6/8/16 Diamonds");
            this.getSlot(14).set(forgeIcon);
            // Trap Section
            TeamColor team = BedwarsGame.playerTeams.get(shopPlayer);
            // One shared price for every trap type: 1, 2, 4 and 8 diamonds for the team's first,
            // second, third and fourth trap.
            int currentCost = BedWarsTrapManager.calculateTrapCost(team);

            ItemStack alarmIcon = new ItemStack(Items.BELL);
            alarmIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Alarm Trap").withStyle(ChatFormatting.RED));
            setLore(alarmIcon, "Cost: " + currentCost + " Diamonds", "Sounds a loud alarm for intruders");
            this.getSlot(28).set(alarmIcon);

            ItemStack fatigueIcon = new ItemStack(Items.IRON_PICKAXE);
            fatigueIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Mining Fatigue Trap").withStyle(ChatFormatting.RED));
            setLore(fatigueIcon, "Cost: " + currentCost + " Diamonds", "Slows attacker's block-breaking");
            this.getSlot(29).set(fatigueIcon);

            ItemStack blindIcon = new ItemStack(Items.SPIDER_EYE);
            blindIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Blindness Trap").withStyle(ChatFormatting.RED));
            setLore(blindIcon, "Cost: " + currentCost + " Diamonds", "Blinds enemies within range");
            this.getSlot(30).set(blindIcon);

            ItemStack fireIcon = new ItemStack(Items.FIRE_CHARGE);
            fireIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Fire Trap").withStyle(ChatFormatting.RED));
            setLore(fireIcon, "Cost: " + currentCost + " Diamonds", "Deals damage over time via fire");
            this.getSlot(31).set(fireIcon);

            ItemStack slownessIcon = new ItemStack(Items.POTION);
            slownessIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Slowness Trap").withStyle(ChatFormatting.RED));
            setLore(slownessIcon, "Cost: " + currentCost + " Diamonds", "Slows down incoming enemies");
            this.getSlot(32).set(slownessIcon);

            ItemStack collapseIcon = new ItemStack(Items.SCULK_SHRIEKER);
            collapseIcon.set(DataComponents.CUSTOM_NAME, Component.literal("Collapse Trap").withStyle(ChatFormatting.RED));
            setLore(collapseIcon, "Cost: " + currentCost + " Diamonds", "Drops platforms under enemies");
            this.getSlot(33).set(collapseIcon);

            // Populate Slots 45-47 based on current queue state
            List<BedWarsTrapManager.TrapType> queue = team != null ? BedWarsTrapManager.getTeamQueue(team) : new ArrayList<>();
            // Slots 45 to 47 show the first three queued traps in firing order; a longer queue
            // shows only its first three.
            for (int i = 0; i < 3; i++) {
                int slotPos = 45 + i;
                if (i < queue.size()) {
                    BedWarsTrapManager.TrapType queuedTrap = queue.get(i);
                    ItemStack queueDisplay = BedWarsTrapManager.getIconForTrap(queuedTrap);
                    queueDisplay.set(DataComponents.CUSTOM_NAME, Component.literal("Queued: " + queuedTrap.name()).withStyle(ChatFormatting.GREEN));
                    setLore(queueDisplay, "Status: Ready to trigger");
                    this.getSlot(slotPos).set(queueDisplay);
                } else {
                    ItemStack emptySlot = new ItemStack(Items.BARRIER);
                    emptySlot.set(DataComponents.CUSTOM_NAME, Component.literal("Empty Trap Slot").withStyle(ChatFormatting.DARK_GRAY));
                    setLore(emptySlot, "Purchase traps above to queue them");
                    this.getSlot(slotPos).set(emptySlot);
                }
            }
        }

        /**
         * Players without a team cannot buy. Trap slots 28 to 33 map in order to ALARM,
         * MINING_FATIGUE, BLINDNESS, FIRE, SLOWNESS and COLLAPSE.
         */
        private void handleUpgradePurchase(ServerPlayer player, int slotIndex) {
            TeamColor team = BedwarsGame.playerTeams.get(player);
            if (team == null) return;

            TeamUpgradeState upgrades = BedwarsGame.getTeamUpgrades(team);

            // Route standard Team Upgrades
            if (slotIndex >= 10 && slotIndex <= 14) {
                handleStandardUpgrade(player, slotIndex, upgrades);
                return;
            }

            // Route trap purchases through the trap manager
            if (slotIndex >= 28 && slotIndex <= 33) {
                BedWarsTrapManager.TrapType purchasedType = switch (slotIndex) {
                    case 28 -> BedWarsTrapManager.TrapType.ALARM;
                    case 29 -> BedWarsTrapManager.TrapType.MINING_FATIGUE;
                    case 30 -> BedWarsTrapManager.TrapType.BLINDNESS;
                    case 31 -> BedWarsTrapManager.TrapType.FIRE;
                    case 32 -> BedWarsTrapManager.TrapType.SLOWNESS;
                    default -> BedWarsTrapManager.TrapType.COLLAPSE; // slot 33
                };
                boolean success = BedWarsTrapManager.handleTrapPurchase(player, team, purchasedType);
                if (success) this.populateUpgradeIcons();
            }
        }

        /**
         * Each upgrade checks its cap before charging, so a maxed upgrade costs nothing. Prices:
         * Sharpened Swords 4 once; Reinforced Armor 2, 4, 8, 16 for tiers 1 to 4; Heal Pool 2
         * once; Maniac Miner 4, 6, 8 for tiers 1 to 3; Forge 4, 6, 8, 16 for tiers 1 to 4.
         * Example: armor at level 2 costs 8 and moves to 3, while at level 4 the switch yields -1
         * and the buy is refused.
         */
        private void handleStandardUpgrade(ServerPlayer player, int slotIndex, TeamUpgradeState upgrades) {
            if (slotIndex == 10) {
                if (upgrades.getSharpnessLevel() > 0) {
                    player.sendSystemMessage(Component.literal("§cSharpened Swords is already purchased!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, 4)) {
                    upgrades.setSharpnessLevel(1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Sharpened Swords!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires 4)"));
                }
            } else if (slotIndex == 11) {
                int currentArmor = upgrades.getProtectionLevel();
                int armorCost = switch (currentArmor) {
                    case 0 -> 2;
                    case 1 -> 4;
                    case 2 -> 8;
                    case 3 -> 16;
                    default -> -1;
                };
                if (armorCost == -1) {
                    player.sendSystemMessage(Component.literal("§cReinforced Armor is already maxed out!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, armorCost)) {
                    upgrades.setProtectionLevel(currentArmor + 1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Reinforced Armor Tier " + (currentArmor + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + armorCost + ")"));
                }
            } else if (slotIndex == 12) {
                if (upgrades.hasHealPool()) {
                    player.sendSystemMessage(Component.literal("§cHeal Pool is already active!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, 2)) {
                    upgrades.setHasHealPool(true);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Heal Pool!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires 2)"));
                }
            } else if (slotIndex == 13) {
                int currentHaste = upgrades.getHasteLevel();
                int hasteCost = switch (currentHaste) {
                    case 0 -> 4;
                    case 1 -> 6;
                    case 2 -> 8;
                    default -> -1;
                };
                if (hasteCost == -1) {
                    player.sendSystemMessage(Component.literal("§cManiac Miner is already maxed out!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, hasteCost)) {
                    upgrades.setHasteLevel(currentHaste + 1);
                    player.sendSystemMessage(Component.literal("§aTeam upgraded: Maniac Miner Tier " + (currentHaste + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + hasteCost + ")"));
                }
            } else if (slotIndex == 14) {
                int currentForge = upgrades.getForgeLevel();
                int forgeCost = switch (currentForge) {
                    case 0 -> 4;
                    case 1 -> 6;
                    case 2 -> 8;
                    case 3 -> 16;
                    default -> -1;
                };
                if (forgeCost == -1) {
                    player.sendSystemMessage(Component.literal("§cForge is already maxed out!"));
                    return;
                }
                if (hasAndRemoveDiamonds(player, forgeCost)) {
                    upgrades.setForgeLevel(currentForge + 1);
                    player.sendSystemMessage(Component.literal("§aTeam Forge upgraded to Tier " + (currentForge + 1) + "!"));
                } else {
                    player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + forgeCost + ")"));
                }
            }
        }
        /**
         * Counts diamonds first and removes nothing when the count is short; otherwise it takes
         * them stack by stack in slot order.
         */
        private boolean hasAndRemoveDiamonds(Player player, int amount) {
            Inventory inv = player.getInventory();
            int found = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) found += stack.getCount();
            }
            if (found < amount) return false;

            int remaining = amount;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) {
                    int take = Math.min(stack.getCount(), remaining);
                    stack.shrink(take);
                    remaining -= take;
                    if (remaining <= 0) break;
                }
            }
            return true;
        }


        /**
         * Turns each given line, in order, into a gray lore line. Unlike the shop's setLore it
         * adds no prefix, so callers write 'Cost: ' themselves.
         */
        private void setLore(ItemStack stack, String... lines) {
            List<Component> lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
            }
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }

        /**
         * Static way to open the upgrades menu under the title 'Team Upgrades'.
         */
        public static void open(ServerLevel level, ServerPlayer player) {
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new BedWarsUpgradesMenu(containerId, inventory, level),
                    Component.literal("Team Upgrades")
            ));
        }
    }

    /**
     * Per-team upgrade levels. The tick handlers read them every tick, and the upgrades menu
     * raises them one step per purchase.
     */
    public static class TeamUpgradeState
    {
        private int sharpnessLevel = 0; // 0 = locked, 1 = Sharpness I
        private int protectionLevel = 0; // 0 = locked, 1-4 matching diamonds cost

        private boolean hasHealPool = false; // True when active

        private int hasteLevel = 0; // 0 = locked, 1-3 matching diamonds cost

        private int forgeLevel = 0; // 0 = locked, 1-4 matching diamonds cost

        public int getSharpnessLevel()
        {
            return sharpnessLevel;
        }

        public void setSharpnessLevel(int sharpnessLevel)
        {
            this.sharpnessLevel = sharpnessLevel;
        }

        public int getProtectionLevel()
        {
            return protectionLevel;
        }

        public void setProtectionLevel(int protectionLevel)
        {
            this.protectionLevel = protectionLevel;
        }

        public boolean hasHealPool()
        {
            return hasHealPool;
        }

        public void setHasHealPool(boolean hasHealPool)
        {
            this.hasHealPool = hasHealPool;
        }

        public int getHasteLevel()
        {
            return hasteLevel;
        }

        public void setHasteLevel(int hasteLevel)
        {
            this.hasteLevel = hasteLevel;
        }

        public int getForgeLevel()
        {
            return forgeLevel;
        }

        public void setForgeLevel(int forgeLevel)
        {
            this.forgeLevel = forgeLevel;
        }
    }

    /**
     * Registered once, at the first game start. Each server tick it reapplies the team upgrades
     * to every online player who has a team.
     */
    public class TeamUpgradeEffects {
        /**
         * The listener reads only static maps, so once registered it also applies to every later
         * game.
         */
        public static void registerTickHandler(BedwarsGame gameInstance) {
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    TeamColor team = BedwarsGame.playerTeams.get(player);
                    if (team == null) continue;

                    TeamUpgradeState upgrades = BedwarsGame.getTeamUpgrades(team);

                    // Maniac Miner: permanent haste
                    if (upgrades.getHasteLevel() > 0) {
                        int amplifier = upgrades.getHasteLevel() - 1;
                        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, amplifier, true, false));
                    }

                    // Heal Pool: regeneration near the team's bed
                    if (upgrades.hasHealPool() && BedwarsGame.cachedBeds.containsKey(team)) {
                        BlockPos bedPos = BedwarsGame.cachedBeds.get(team);
                        // closerThan is strict, so the pool covers players less than 15 blocks
                        // from the bed head's block position.
                        if (player.blockPosition().closerThan(bedPos, 15.0)) {
                            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false));
                        }
                    }

                    // Sharpened Swords: enchant swords and axes
                    if (upgrades.getSharpnessLevel() > 0) {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack stack = player.getInventory().getItem(i);
                            if (!stack.isEmpty()) {
                                String name = stack.getItem().getDescriptionId().toLowerCase();
                                // Any description id containing "sword" or "axe" qualifies, and
                                // since "pickaxe" contains "axe", pickaxes are enchanted too.
                                if (name.contains("sword") || name.contains("axe")) {
                                    applyEnchantment(server, stack, Enchantments.SHARPNESS, upgrades.getSharpnessLevel());
                                }
                            }
                        }
                    }

                    // Reinforced Armor: enchant worn armor
                    if (upgrades.getProtectionLevel() > 0) {
                        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                            ItemStack armorStack = player.getItemBySlot(slot);
                            if (!armorStack.isEmpty()) {
                                // Only worn armor is enchanted; armor in the inventory is
                                // untouched until it is put on.
                                applyEnchantment(server, armorStack, Enchantments.PROTECTION, upgrades.getProtectionLevel());
                            }
                        }
                    }
                }
            });
        }

        /**
         * Looks the enchantment up in the server's registry and does nothing if it is missing. It
         * raises the item to level only when the current level is lower, so a per-tick call
         * changes an item once per level.
         */
        private static void applyEnchantment(MinecraftServer server, ItemStack stack,
                ResourceKey<Enchantment> enchantmentKey, int level) {
            Registry<Enchantment> registry = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> enchantmentHolder = registry.get(enchantmentKey).orElse(null);
            if (enchantmentHolder != null) {
                // Only raise the level, never lower it
                int currentLevel = EnchantmentHelper.getItemEnchantmentLevel(enchantmentHolder, stack);
                if (currentLevel < level) {
                    stack.enchant(enchantmentHolder, level);
                }
            }
        }
    }

    /**
     * Adds forge drops on top of the base generators. A per-team tick counter, registered from
     * startGame and cleared at game start, runs for every team with a bed whatever its forge
     * level.
     */
    public class TeamForgeManager {
        private static final Map<TeamColor, Integer> forgeTimers = new HashMap<>();

        public static void registerForgeTicks(BedwarsGame gameInstance) {
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                ServerLevel level = server.overworld();
                for (Map.Entry<TeamColor, BlockPos> entry : BedwarsGame.cachedBeds.entrySet()) {
                    TeamColor team = entry.getKey();
                    BlockPos bedPos = entry.getValue();
                    TeamUpgradeState upgrades = BedwarsGame.getTeamUpgrades(team);
                    int forgeLevel = upgrades.getForgeLevel();

                    // Generator position: bed position + horizontal offset, one block up
                    BlockPos genOffset = BedwarsGame.getTeamGenOffset(team);
                    // The forge spawns items at genPos's own height, one block above the bed head,
                    // whereas spawnResource's dropItem adds another block.
                    BlockPos genPos = bedPos.offset(genOffset.getX(), 1, genOffset.getZ());
                    int currentTicks = forgeTimers.getOrDefault(team, 0) + 1;

                    // Example at level 3 on tick 600: 600 is a multiple of 12, 50 and 600, so one
                    // iron, one gold and one diamond drop, but no emerald, whose interval is 320.
                    if (forgeLevel >= 1) {
                        int ironInterval = getIronInterval(forgeLevel);
                        int goldInterval = getGoldInterval(forgeLevel);
                        int emeraldInterval = getEmeraldInterval(forgeLevel);

                        if (currentTicks % ironInterval == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(),
                                    genPos.getZ() + 0.5, new ItemStack(Items.IRON_INGOT)));
                        }
                        if (currentTicks % goldInterval == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(),
                                    genPos.getZ() + 0.5, new ItemStack(Items.GOLD_INGOT)));
                        }
                        // Diamonds drop every 600 ticks from level 2 up, a fixed interval rather
                        // than a per-level table.
                        if (forgeLevel >= 2 && currentTicks % 600 == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(),
                                    genPos.getZ() + 0.5, new ItemStack(Items.DIAMOND)));
                        }
                        if (forgeLevel >= 3 && currentTicks % emeraldInterval == 0) {
                            level.addFreshEntity(new ItemEntity(level, genPos.getX() + 0.5, genPos.getY(),
                                    genPos.getZ() + 0.5, new ItemStack(Items.EMERALD)));
                        }
                    }
                    forgeTimers.put(team, currentTicks);
                }
            });
        }

        /**
         * Iron intervals in ticks for levels 1 to 4: 30, 20, 12, 8, that is 1.5 s down to 0.4 s.
         */
        private static int getIronInterval(int level) {
            return switch (level) {
                case 1 -> 30;
                case 2 -> 20;
                case 3 -> 12;
                case 4 -> 8;
                default -> 40;
            };
        }

        /**
         * Gold intervals for levels 1 to 4: 120, 80, 50 and 30 ticks.
         */
        private static int getGoldInterval(int level) {
            return switch (level) {
                case 1 -> 120;
                case 2 -> 80;
                case 3 -> 50;
                case 4 -> 30;
                default -> 160;
            };
        }

        /**
         * Emerald interval, used only from level 3: 320 ticks at level 3 and 200 at level 4.
         */
        private static int getEmeraldInterval(int level) {
            return level >= 4 ? 200 : 320;
        }
    }

    /**
     * Keeps trap purchases and queues. teamTrapCounts sets the price, activePlayerTraps caps each
     * buyer at three purchases, and teamTrapQueue holds the waiting traps in order. startGame
     * clears all three.
     */
    public class BedWarsTrapManager {
        private static final Map<TeamColor, Integer> teamTrapCounts = new HashMap<>();
        private static final Map<UUID, Integer> activePlayerTraps = new HashMap<>();
        private static final Map<TeamColor, List<TrapType>> teamTrapQueue = new HashMap<>();

        // Each trap a team buys doubles the price of the next one
        public static int calculateTrapCost(TeamColor team) {
            // For example, 0 traps bought costs 1 and 3 bought costs 8. Math.pow returns a double,
            // which is cast back to int.
            int trapsBought = teamTrapCounts.getOrDefault(team, 0);
            return (int) Math.pow(2.0, trapsBought);
        }

        /**
         * Creates and stores an empty queue on first access, so callers may add to the returned
         * list directly.
         */
        public static List<TrapType> getTeamQueue(TeamColor team) {
            return teamTrapQueue.computeIfAbsent(team, k -> new ArrayList<>());
        }

        /**
         * Checks the buyer's own three-trap cap, then charges the team's current price. Only when
         * payment succeeds does it count the purchase for both team and player and append the trap
         * to the team queue.
         */
        public static boolean handleTrapPurchase(ServerPlayer player, TeamColor team, TrapType trapType) {
            UUID playerId = player.getUUID();
            int currentTraps = activePlayerTraps.getOrDefault(playerId, 0);
            if (currentTraps >= 3) {
                player.sendSystemMessage(Component.literal("§cYou have reached the maximum limit of 3 traps!"));
                return false;
            }

            int trapCost = calculateTrapCost(team);
            if (!hasAndRemoveDiamonds(player, trapCost)) {
                player.sendSystemMessage(Component.literal("§cNot enough Diamonds! (Requires " + trapCost + ")"));
                return false;
            }

            teamTrapCounts.put(team, teamTrapCounts.getOrDefault(team, 0) + 1);
            activePlayerTraps.put(playerId, currentTraps + 1);
            getTeamQueue(team).add(trapType);
            player.sendSystemMessage(Component.literal("§aSuccessfully purchased " + trapType.name() + " Trap for "
                    + trapCost + " Diamond(s)!"));
            return true;
        }

        /**
         * Pops the oldest queued trap of the defending team and applies it to every living entity
         * in the trigger box that is not on that team, except those with Hero of the Village.
         * Enemy players also see a title. An empty queue returns at once, so each trap fires only
         * once.
         */
        public static void triggerNextTeamTrap(ServerLevel level, BlockPos triggerPos, TeamColor defendingTeam) {
            List<TrapType> queue = getTeamQueue(defendingTeam);
            if (queue.isEmpty()) return;

            TrapType triggeredTrap = queue.remove(0);
            // The unit box of triggerPos, grown by 10 on each horizontal side and by 5 vertically:
            // 21 × 11 × 21 blocks.
            AABB area = new AABB(triggerPos).inflate(10.0, 5.0, 10.0);
            String teamColorCode = getTeamChatColor(defendingTeam);
            String teamFormatting = getTeamFormatting(defendingTeam);

            level.getEntitiesOfClass(Entity.class, area).forEach(entity -> {
                if (entity instanceof ServerPlayer enemyPlayer) {
                    // The return leaves only this entity's lambda call; the loop goes on with the
                    // next entity.
                    if (isEntityOnTeam(enemyPlayer, defendingTeam)) return;
                    if (enemyPlayer.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return;

                    enemyPlayer.connection.send(new ClientboundSetTitleTextPacket(Component.literal(teamColorCode
                            + "§lTrap Assigned")));
                    enemyPlayer.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(teamFormatting
                            + "A trap has been activated!")));
                }
                // Non-player living entities count as enemies here, because isEntityTeamMember is
                // false for anything that is not a ServerPlayer.
                if (entity instanceof LivingEntity living && !isEntityTeamMember(living, defendingTeam)) {
                    if (living.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return;
                    applyTrapEffect(level, living, triggeredTrap, triggerPos);
                }
            });
        }

        /**
         * Durations in ticks: Mining Fatigue II for 200 (10 s), Blindness for 100 (5 s), fire for
         * 80 (4 s) and Slowness II for 160 (8 s). The alarm sound plays once per affected entity,
         * at the trigger position.
         */
        private static void applyTrapEffect(ServerLevel level, LivingEntity target, TrapType type, BlockPos pos) {
            switch (type) {
                case ALARM -> level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);
                case MINING_FATIGUE -> target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 200, 1, false, true));
                case BLINDNESS -> target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true));
                case FIRE -> target.setRemainingFireTicks(80);
                case SLOWNESS -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 1, false, true));
                default -> { }
            }
        }

        /**
         * The icons match the upgrades menu's trap slots, so a queued trap looks like its purchase
         * icon.
         */
        public static ItemStack getIconForTrap(TrapType type) {
            return switch (type) {
                case ALARM -> new ItemStack(Items.BELL);
                case MINING_FATIGUE -> new ItemStack(Items.IRON_PICKAXE);
                case BLINDNESS -> new ItemStack(Items.SPIDER_EYE);
                case FIRE -> new ItemStack(Items.FIRE_CHARGE);
                case SLOWNESS -> new ItemStack(Items.POTION);
                case COLLAPSE -> new ItemStack(Items.SCULK_SHRIEKER);
            };
        }

        private static boolean isEntityTeamMember(Entity entity, TeamColor team) {
            if (entity instanceof ServerPlayer player) {
                return BedwarsGame.playerTeams.get(player) == team;
            }
            return false;
        }

        private static boolean isEntityOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }

        /**
         * Legacy section-sign color codes; the switch covers every TeamColor, so it needs no
         * default.
         */
        private static String getTeamChatColor(TeamColor team) {
            return switch (team) {
                case RED    -> "§c";
                case BLUE   -> "§9";
                case YELLOW -> "§e";
                case PINK   -> "§d";
                case CYAN   -> "§b";
                case WHITE  -> "§f";
                case GRAY   -> "§7";
                case LIME   -> "§a";
            };
        }

        /**
         * Darker companion codes used for the subtitle; WHITE and GRAY share §8.
         */
        private static String getTeamFormatting(TeamColor team) {
            return switch (team) {
                case RED    -> "§4";
                case BLUE   -> "§1";
                case YELLOW -> "§6";
                case PINK   -> "§5";
                case CYAN   -> "§3";
                case WHITE  -> "§8";
                case GRAY   -> "§8";
                case LIME   -> "§2";
            };
        }

        public enum TrapType {ALARM, MINING_FATIGUE, BLINDNESS, FIRE, SLOWNESS, COLLAPSE}

        /**
         * Uses the same check-then-take passes as the upgrades menu's diamond helper.
         */
        private static boolean hasAndRemoveDiamonds(Player player, int amount) {
            Inventory inv = player.getInventory();
            int found = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) found += stack.getCount();
            }
            if (found < amount) return false;

            int remaining = amount;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(Items.DIAMOND)) {
                    int take = Math.min(stack.getCount(), remaining);
                    stack.shrink(take);
                    remaining -= take;
                    if (remaining <= 0) break;
                }
            }
            return true;
        }
    }

    public static class BedWarsGameEvents {
        // Triggers the next queued trap of any enemy base the player is within 10 blocks of
        public static void onPlayerTick(ServerPlayer player) {
            if (player.level().isClientSide()) return;

            ServerLevel level = player.level();
            for (Map.Entry<TeamColor, BlockPos> entry : BedwarsGame.teamBasePositions.entrySet()) {
                TeamColor teamColor = entry.getKey();
                BlockPos basePos = entry.getValue();

                // closerToCenterThan is strict, so a player whose block centre is 10 or more
                // blocks from the base's centre is skipped.
                if (isPlayerOnTeam(player, teamColor) || player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)
                        || !player.blockPosition().closerToCenterThan(basePos.getCenter(), 10.0)) {
                    continue;
                }
                BedWarsTrapManager.triggerNextTeamTrap(level, basePos, teamColor);
            }
        }

        private static boolean isPlayerOnTeam(ServerPlayer player, TeamColor team) {
            return BedwarsGame.playerTeams.get(player) == team;
        }
    }

    /**
     * Lets a shopkeeper open whichever menu it was built with when clicked.
     */
    @FunctionalInterface
    private interface ShopMenuOpener {
        void open(ServerLevel level, Player player, Component name);
    }

    /**
     * Places a silent, frozen keeper sideOffset + 0.5 blocks from the base along sideDir and turns
     * it toward the matching point along lookDir. Example: with sideDir EAST, lookDir WEST and
     * sideOffset 2, it stands at baseX + 2.5 and looks at baseX - 2.5. Then dx = -5, atan2 gives
     * 180 and the yaw is 90, facing west.
     */
    private void spawnCustomShopKeeper(ServerLevel level, double baseX, double baseY, double baseZ, Direction sideDir, double sideOffset, Direction lookDir, Component name, ShopMenuOpener menuOpener) {
        Mob mob = new Mob(EntityType.VILLAGER, level) {
            @Override
            protected SoundEvent getAmbientSound() { return null; }

            @Override
            protected SoundEvent getHurtSound(DamageSource source) { return null; }

            @Override
            protected SoundEvent getDeathSound() { return null; }

            @Override
            public InteractionResult mobInteract(Player player, InteractionHand hand) {
                if (!level.isClientSide()) {
                    menuOpener.open(level, player, name);
                }
                return InteractionResult.SUCCESS;
            }
        };

        // 1. Position entity sideOffset + 0.5 blocks from the base along sideDir
        double x = baseX + (sideDir.getStepX() * sideOffset) + (sideDir.getStepX() * 0.5);
        double y = baseY;
        double z = baseZ + (sideDir.getStepZ() * sideOffset) + (sideDir.getStepZ() * 0.5);

        mob.setPos(x, y, z);

        // 2. Calculate the direction vector pointing from spawn spot to the opposite side (lookDir)
        double targetX = baseX + (lookDir.getStepX() * sideOffset) + (lookDir.getStepX() * 0.5);
        double targetZ = baseZ + (lookDir.getStepZ() * sideOffset) + (lookDir.getStepZ() * 0.5);

        double dx = targetX - x;
        double dz = targetZ - z;

        // 3. Translate vector to Minecraft Yaw (0 is South/+Z, -90 is East/+X, 180/-180 is North/-Z)
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);

        mob.setInvulnerable(true);
        mob.setNoAi(true);
        mob.setPersistenceRequired();

        mob.setCustomName(name);
        mob.setCustomNameVisible(true);

        level.addFreshEntity(mob);
    }

    /**
     * Builds three stands per generator target: a spinning block head at +0.2, the title at +1.35
     * and the timer just below at +1.05. Each stand goes into the list that onServerTick and the
     * update methods walk. Timer text starts from the cooldown values at the moment of the call
     * and is rewritten once a second.
     */
    private void initializeGeneratorHolograms() {
        ServerLevel level = server.overworld();
        // Tiers become Roman numerals; any diamond tier other than 1 or 2 shows III.
        String dTier = (diamondTier == 1) ? "I" : (diamondTier == 2) ? "II" : "III";
        String eTier = (emeraldTier == 1) ? "I" : "II";

        // Diamond Generators (targets configured via JSON)
        for (BlockPos target : diamondGenTargets) {
            double cx = target.getX() + 0.5;
            double cy = target.getY();
            double cz = target.getZ() + 0.5;

            // Spinning block head (+0.2)
            ArmorStand head = new ArmorStand(level, cx, cy + 0.2, cz);
            configureHologramProperties(head);
            head.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Blocks.DIAMOND_BLOCK));
            level.addFreshEntity(head);
            spinningHeads.add(head);

            // Title Holo (+1.35)
            ArmorStand title = new ArmorStand(level, cx, cy + 1.35, cz);
            configureHologramProperties(title);
            title.setCustomName(Component.literal("§bDiamond §7Tier §c" + dTier));
            title.setCustomNameVisible(true);
            level.addFreshEntity(title);
            titleHolograms.add(title);

            ArmorStand timer = new ArmorStand(level, cx, cy + 1.05, cz);
            configureHologramProperties(timer);
            timer.setCustomName(Component.literal("§eNext diamond in " + (diamondSpawnCooldownTicks / 20) + "s"));
            timer.setCustomNameVisible(true);
            level.addFreshEntity(timer);
            timerHolograms.add(timer);
        }

        // Emerald Generators (targets configured via JSON)
        for (BlockPos target : emeraldGenTargets) {
            double cx = target.getX() + 0.5;
            double cy = target.getY();
            double cz = target.getZ() + 0.5;

            // Spinning block head (+0.2)
            ArmorStand head = new ArmorStand(level, cx, cy + 0.2, cz);
            configureHologramProperties(head);
            head.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Blocks.EMERALD_BLOCK));
            level.addFreshEntity(head);
            spinningHeads.add(head);

            // Title Holo (+1.35)
            ArmorStand title = new ArmorStand(level, cx, cy + 1.35, cz);
            configureHologramProperties(title);
            title.setCustomName(Component.literal("§aEmerald §7Tier §c" + eTier));
            title.setCustomNameVisible(true);
            level.addFreshEntity(title);
            titleHolograms.add(title);

            ArmorStand timer = new ArmorStand(level, cx, cy + 1.05, cz);
            configureHologramProperties(timer);
            timer.setCustomName(Component.literal("§eNext emerald in " + (emeraldSpawnCooldownTicks / 20) + "s"));
            timer.setCustomNameVisible(true);
            level.addFreshEntity(timer);
            timerHolograms.add(timer);
        }
    }

    /**
     * Makes a stand an invisible, weightless, silent and invulnerable display. The marker bit is
     * OR-ed into the existing client flags, so the other flags survive.
     */
    private void configureHologramProperties(ArmorStand stand) {
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        stand.setInvulnerable(true);

        // 0x10 = marker flag (no hitbox)
        SynchedEntityData entityData = stand.getEntityData();
        byte flags = entityData.get(ArmorStand.DATA_CLIENT_FLAGS);
        entityData.set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x10));
    }

    /**
     * Only players in the match roster are messaged, and only while isAlive is true; spectators
     * remain alive and still receive messages.
     */
    private void broadcast(String message) {
        for (ServerPlayer p : players) {
            if (p != null && p.isAlive()) {
                p.sendSystemMessage(Component.literal(message));
            }
        }
    }

    public boolean isStarted() {
        return started;
    }


    /**
     * Runs the custom regeneration for every roster player each tick; the tickCount check inside
     * limits actual healing to once per 80 ticks.
     */
    public void tickBedrockNaturalRegeneration() {
        // Loop over every single player in the match session
        for (ServerPlayer player : players) {
            handleBedrockRegen(player);
        }
    }
    /**
     * Keeps vanilla food regeneration off while the match runs (the game start turns it on for
     * the lobby), so players heal only through handleBedrockRegen and regeneration effects such as
     * golden apples and the Heal Pool.
     */
    public void preventVanillaRegeneration() {
        server.overworld().getGameRules().set(GameRules.NATURAL_HEALTH_REGENERATION, false, server);
    }

    /**
     * Null for players outside the current assignment.
     */
    TeamColor getPlayerTeam(ServerPlayer player) {
        return playerTeams.get(player);
    }

    // --- UTILITY & TEST METHODS ---
    public void forceDiamondTier2() {
        // Has the same effect as the 5-minute upgrade, announced as forced; the pending diamond
        // countdown restarts at 500 ticks.
        diamondTier = 2;
        resetDiamondCooldown();
        updateHologramStaticTitles();
        broadcast("§b§lDIAMOND GENERATORS FORCED TO TIER 2!");
    }

    public void forceEmeraldTier2() {
        // Same effect as the 10-minute emerald upgrade; the pending emerald countdown restarts at
        // 600 ticks.
        emeraldTier = 2;
        resetEmeraldCooldown();
        updateHologramStaticTitles();
        broadcast("§e§lEMERALD GENERATORS FORCED TO TIER 2!");
    }

    public void forceDiamondTier3() {
        // Same effect as the 15-minute upgrade; the pending diamond countdown restarts at 300
        // ticks.
        diamondTier = 3;
        resetDiamondCooldown();
        updateHologramStaticTitles();
        broadcast("§b§lDIAMOND GENERATORS FORCED TO TIER 3!");
    }

    /**
     * Needs a non-empty roster, because the level is taken from the first player and getFirst
     * throws on an empty list.
     */
    public void forceBedDestruction() {
        broadcast("§c§lALL BEDS HAVE BEEN DESTROYED!");
        breakAllBeds(players.getFirst().level());
    }
    /**
     * Discards all non-player entities and airs every recorded player-placed position, counting
     * each one whether or not it still held a block, then ends the game. Map blocks are untouched.
     */
    public void fullClear() {
        ServerLevel level = server.overworld();
        int removed = 0;

        AABB area = new AABB(-30000, -64, -30000, 30000, 320, 30000);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
            if (!(entity instanceof ServerPlayer)) {
                entity.discard();
                removed++;
            }
        }

        for (BlockPos pos : placedBlocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            removed++;
        }
        placedBlocks.clear();

        broadcast("§c§lGAME FULLY RESET! All placed blocks removed.");
        LOGGER.info("Full clear executed - {} entities/blocks removed", removed);
        endGame();
    }
    /**
     * Tells title stands apart by the word Diamond or Emerald in their current name and rewrites
     * the tier numeral; stands that have died are skipped.
     */
    private void updateHologramStaticTitles() {
        String dTier = (diamondTier == 1) ? "I" : (diamondTier == 2) ? "II" : "III";

        for (ArmorStand titleStand : titleHolograms) {
            if (titleStand != null && titleStand.isAlive()) {
                String name = titleStand.getCustomName().getString();
                if (name.contains("Diamond")) {
                    titleStand.setCustomName(Component.literal("§bDiamond §7Tier §c" + dTier));
                } else if (name.contains("Emerald")) {
                    String eTier = (emeraldTier == 1) ? "I" : "II";
                    titleStand.setCustomName(Component.literal("§aEmerald §7Tier §c" + eTier));
                }
            }
        }
    }
    /**
     * Rounds remaining ticks up to whole seconds, so 590 ticks shows 30 s and 1 tick shows 1 s.
     * Timers are matched by the lowercase word in their own text.
     */
    private void updateHologramCountdowns() {
        int dSec = Math.max(0, (int) Math.ceil(diamondSpawnCooldownTicks / 20.0));
        int eSec = Math.max(0, (int) Math.ceil(emeraldSpawnCooldownTicks / 20.0));

        for (ArmorStand timerStand : timerHolograms) {
            if (timerStand != null && timerStand.isAlive() && timerStand.getCustomName() != null) {
                String name = timerStand.getCustomName().getString();
                if (name.contains("diamond")) {
                    timerStand.setCustomName(Component.literal("§eNext diamond in " + dSec + "s"));
                } else if (name.contains("emerald")) {
                    timerStand.setCustomName(Component.literal("§eNext emerald in " + eSec + "s"));
                }
            }
        }
    }

    /**
     * Removes every team's bed entry at once, so from then on every death is final; the bed blocks
     * remain in the world and bedPositionMap is kept. The growl plays at the first roster player,
     * or at (0, 100, 0) when the roster is empty, and a win check follows.
     */
    public void breakAllBeds(ServerLevel level) {
        cachedBeds.clear(); // Clears the memory registry

        // Default sound position when there are no players
        double x = 0, y = 100, z = 0;
        if (!players.isEmpty()) {
            x = players.get(0).getX();
            y = players.get(0).getY();
            z = players.get(0).getZ();
        }

        // Plays the dragon growl at the first player's position
        level.playSound(null, x, y, z,
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 10f, 0.5f);

        for (ServerPlayer player : players) {
            player.sendSystemMessage(Component.literal("§c§lAll beds have been destroyed!"));
        }

        // Check whether the match is over now that no team can respawn
        checkWinConditionCompletely();
    }
    /**
     * Removes the bed of any team that has had no living member for at least 5000 ms of wall-clock
     * time, then runs the win check and rebuilds the sidebars. A color with no assigned players
     * also has no living member, so its bed is removed five seconds after first being seen empty.
     */
    public void tickSecondLogic() {
        if (!started || isGameOver) return;

        long currentTime = System.currentTimeMillis();

        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());
            boolean hasBed = cachedBeds.containsKey(team);

            if (hasBed) {
                if (!hasLivingPlayers) {
                    // putIfAbsent keeps the first empty time, so a team first seen empty at t =
                    // 1000 loses its bed on the first call at or after t = 6000.
                    emptyBedTimers.putIfAbsent(team, currentTime);
                    // 5-SECOND TRIGGER: If 5000ms pass since the team was emptied, remove the bed
                    if (currentTime - emptyBedTimers.get(team) >= 5000) {
                        cachedBeds.remove(team);
                        emptyBedTimers.remove(team);
                        broadcast("§cTeam " + team.name() + "'s bed was automatically destroyed due to inactivity!");
                    }
                } else {
                    emptyBedTimers.remove(team); // Reset timer while the team has living players
                }
            } else {
                emptyBedTimers.remove(team);
            }
        }

        // Execute downstream logic for sidebars and victory handling
        checkWinConditionCompletely();
        updateSidebarForAllPlayers();
    }
    public void updateSidebarForAllPlayers() {
        for (ServerPlayer player : players) {
            sendSidebar(player);
        }
    }
    private void sendSidebar(ServerPlayer player) {
        if (player == null || player.level() == null || player.level().getServer() == null) return;

        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        // The objective id is "bw_" followed by the first six characters of the player's UUID
        // string; the min guard allows for a shorter string.
        String objectiveName = "bw_" + player.getUUID().toString().substring(0, Math.min(6, player.getUUID().toString().length()));

        Objective objective = scoreboard.getObjective(objectiveName);
        // The objective is dropped and recreated on every call, which clears all old lines before
        // the new ones are written.
        if (objective != null) scoreboard.removeObjective(objective);

        objective = scoreboard.addObjective(
                objectiveName,
                ObjectiveCriteria.DUMMY,
                Component.literal("§e§lBedwars"),
                ObjectiveCriteria.RenderType.INTEGER,
                true,
                null
        );

        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);

        List<String> lines = new ArrayList<>();
        lines.add("§e§lBedwars");
        lines.add("Map: " + currentMapName);

        int kills = killsMap.getOrDefault(player.getUUID(), 0);
        int finalKills = finalKillsMap.getOrDefault(player.getUUID(), 0);

        lines.add("Kills: " + kills);
        lines.add("Final Kills: " + finalKills);
        lines.add("§7----------------");

        // Status is ✓ for a bed with living members, the living count in yellow after the bed is
        // gone, and ⨯ otherwise, including a bed with nobody alive.
        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            long livingCount = teamPlayers.stream().filter(p -> !p.isSpectator()).count();
            boolean hasBed = cachedBeds.containsKey(team);

            String statusSymbol;
            if (hasBed && livingCount > 0) {
                statusSymbol = "§a✓";
            } else if (!hasBed && livingCount > 0) {
                statusSymbol = "§e" + livingCount;
            } else {
                statusSymbol = "§c⨯";
            }

            // RED becomes Red: the first letter is kept and the rest lowercased.
            String teamNameFormatted = team.name().charAt(0) + team.name().substring(1).toLowerCase();
            lines.add(teamNameFormatted + ": " + statusSymbol);
        }

        lines.add("§8Bedwars Mod v1.0.0");

        // Higher scores are shown first, so count down to keep the line order
        int scoreVal = lines.size();
        // With 14 lines (5 header lines, 8 teams and 1 footer), the title line scores 14 and the
        // footer 1. Each line's text is its score holder, so two identical lines would share one
        // entry.
        for (String lineText : lines) {
            ScoreHolder holder = ScoreHolder.forNameOnly(lineText);
            scoreboard.getOrCreatePlayerScore(holder, objective).set(scoreVal);
            scoreVal--;
        }
    }
    /**
     * Sets one sidebar line; the text itself is the score holder, created on first use.
     */
    private void updateScore(Scoreboard scoreboard, Objective objective, String text, int value) {
        ScoreHolder holder = ScoreHolder.forNameOnly(text);
        // ScoreAccess is obtained from scoreboard
        ScoreAccess access = scoreboard.getOrCreatePlayerScore(holder, objective);
        access.set(value);
    }
    /**
     * Instance win check, called by tickSecondLogic and breakAllBeds. One active team wins through
     * triggerVictory. With no active team, a single living player wins through
     * triggerVictoryPlayer, which only ends the game. A draw is announced when no team is active
     * or no roster player is out of spectator mode.
     */
    public void checkWinConditionCompletely() {
        if (!started || isGameOver) return;

        List<TeamColor> activeTeams = new ArrayList<>();
        List<ServerPlayer> livingPlayers = new ArrayList<>();

        // 1. Collect all non-spectator players of the match
        for (ServerPlayer player : players) {
            if (!player.isSpectator()) {
                livingPlayers.add(player);
            }
        }

        // 2. A team is active if it has a living player or still has its bed
        for (TeamColor team : TeamColor.values()) {
            List<ServerPlayer> teamPlayers = getPlayersOnTeam(team);
            if (teamPlayers.isEmpty()) continue;

            boolean hasLivingPlayers = teamPlayers.stream().anyMatch(p -> !p.isSpectator());
            boolean hasBed = cachedBeds.containsKey(team);

            if (hasLivingPlayers || hasBed) {
                activeTeams.add(team);
            }
        }

        // 3. Decide the outcome
        if (activeTeams.size() == 1) {
            // Only one team remains
            triggerVictory(activeTeams.getFirst());
        } else if (livingPlayers.size() == 1 && activeTeams.size() <= 1) {
            // Only one player remains
            triggerVictoryPlayer(livingPlayers.getFirst());
        } else if (activeTeams.isEmpty() || livingPlayers.isEmpty()) {
            // Nobody remains
            broadcast("§eThe game ended in a draw!");
            endGame();
        }
    }

    /**
     * Sets only the flags, marking the game over and stopped without titles or a reset.
     */
    private static void triggerVictoryTeam(TeamColor team) {
        isGameOver = true;
        started = false;
    }

    private static void triggerVictoryPlayer(ServerPlayer player) {
        isGameOver = true;
        started = false;
    }
    /**
     * Stops onServerTick's game work and all win checks; the world, entities and maps stay as they
     * are.
     */
    void endGame() {
        isGameOver = true;
        started = false;
    }
    /**
     * Tracks a thrown egg, so tickBridgeEggs lays team wool below it every tick while it flies.
     */
    public void startBridgeEgg(ThrownEgg egg, TeamColor team) {
        activeBridgeEggs.add(new BridgeEgg(egg, team));
    }
    private class BridgeEgg {
        private final ThrownEgg eggEntity;
        private final TeamColor team;

        BridgeEgg(ThrownEgg eggEntity, TeamColor team) {
            this.eggEntity = eggEntity;
            this.team = team;
        }

        void tick() {
            if (eggEntity == null || !eggEntity.isAlive()) return;

            ServerLevel level = (ServerLevel) eggEntity.level();
            // The block just under the egg's current block is filled only when it is air, and each
            // placed block is recorded for fullClear.
            BlockPos currentPos = eggEntity.blockPosition().below();

            if (level.getBlockState(currentPos).isAir()) {
                // Place team-colored wool under the egg's path
                BlockState woolState = switch (team != null ? team : TeamColor.WHITE) {
                    case RED    -> Blocks.RED_WOOL.defaultBlockState();
                    case BLUE   -> Blocks.BLUE_WOOL.defaultBlockState();
                    case YELLOW -> Blocks.YELLOW_WOOL.defaultBlockState();
                    case PINK   -> Blocks.PINK_WOOL.defaultBlockState();
                    case CYAN   -> Blocks.CYAN_WOOL.defaultBlockState();
                    case WHITE  -> Blocks.WHITE_WOOL.defaultBlockState();
                    case GRAY   -> Blocks.GRAY_WOOL.defaultBlockState();
                    case LIME   -> Blocks.LIME_WOOL.defaultBlockState();
                };

                level.setBlock(currentPos, woolState, 3);
                placedBlocks.add(currentPos);
            }
        }
    }

    private void tickBridgeEggs() {
        // Eggs that have landed or vanished are dropped before the remaining ones tick.
        activeBridgeEggs.removeIf(egg -> egg.eggEntity == null || !egg.eggEntity.isAlive());
        for (BridgeEgg egg : activeBridgeEggs) {
            egg.tick();
        }
    }

    /**
     * Spawns a silverfish at the thrower's position in the overworld and tracks it, with the
     * thrower's team, for 300 ticks.
     */
    public void startBedbug(ServerPlayer player) {
        ServerLevel level = server.overworld();
        Silverfish bug = new Silverfish(EntityType.SILVERFISH, level);
        bug.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(bug);

        TeamColor team = playerTeams.get(player);
        activeBedbugs.add(new Bedbug(bug, team, player));
    }

    private class Bedbug {
        private final Silverfish silverfish;
        private final TeamColor team;
        private final ServerPlayer owner;
        private int lifeTicks;

        Bedbug(Silverfish silverfish, TeamColor team, ServerPlayer owner) {
            this.silverfish = silverfish;
            this.team = team;
            this.owner = owner;
            this.lifeTicks = 300; // 15 seconds
        }

        void tick() {
            lifeTicks--;
            if (silverfish == null || !silverfish.isAlive()) return;
        }

        /**
         * A tracked bedbug ends after 300 ticks or when its silverfish dies; leaving the list does
         * not remove the silverfish from the world.
         */
        boolean isExpired() {
            return lifeTicks <= 0 || silverfish == null || !silverfish.isAlive();
        }
    }

    private void tickBedbugs() {
        activeBedbugs.removeIf(Bedbug::isExpired);
        for (Bedbug bug : activeBedbugs) bug.tick();
    }

    /**
     * Tracks a golem with its team and owner until it dies; tickProtectors drops dead golems each
     * tick.
     */
    public void addTeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
        teamProtectors.add(new TeamProtector(golem, team, owner));
    }

    private class TeamProtector {
        private final IronGolem golem;
        private final TeamColor team;
        private final ServerPlayer owner;

        TeamProtector(IronGolem golem, TeamColor team, ServerPlayer owner) {
            this.golem = golem;
            this.team = team;
            this.owner = owner;
        }

        void tick() {
            if (golem == null || !golem.isAlive()) return;
        }
    }

    private void tickProtectors() {
        teamProtectors.removeIf(p -> p.golem == null || !p.golem.isAlive());
        for (TeamProtector protector : teamProtectors) {
            protector.tick();
        }
    }

    /**
     * Allies only when the first entity is a player and both have the same non-null team;
     * non-players and unassigned players are never allies.
     */
    public boolean isAllyEntity(LivingEntity entity1, ServerPlayer player2) {
        if (entity1 instanceof ServerPlayer player1) {
            TeamColor team1 = getPlayerTeam(player1);
            TeamColor team2 = getPlayerTeam(player2);
            return team1 != null && team1 == team2;
        }
        return false;
    }
}
