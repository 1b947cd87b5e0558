/*
 * Runs siege claimer blocks, which a nation member places on enemy territory during a war and
 * which, if they survive a timer, transfer the surrounding chunks to the placing nation. A
 * use-item event checks the placement and stores a pending record under the player's UUID. The
 * block-place event that follows turns that record into an active claimer, saved with the world.
 * Each server tick then checks every active claimer, updates its boss bar and particles, and
 * completes or destroys it. Only active claimers are saved; pending placements and boss bars live
 * in memory only.
 */
package com.caltevia.nation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.caltevia.SelkasGeoPoltics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.BossEvent;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * One instance exists per server because get always reads it from the overworld's data storage,
 * whatever dimension the caller is in.
 */
public class claimermanager extends SavedData {
    private static final String DATA_NAME = "selkasgeopoltics_claimers";
    /**
     * Encodes UUIDs as plain strings; a malformed string becomes a DataResult error instead of an
     * exception, so load can log it and fall back.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid UUID: " + value);
        }
    }, UUID::toString);

    /**
     * The factory builds an empty manager when no saved file exists and calls load otherwise.
     */
    private static final SavedData.Factory<claimermanager> FACTORY = new SavedData.Factory<>(
            claimermanager::new,
            claimermanager::load,
            DataFixTypes.LEVEL
    );

    /**
     * 5 minutes × 60 seconds × 20 ticks = 6000 ticks for a normal claimer.
     */
    private static final int CLAIM_DURATION_TICKS = 5 * 60 * 20;
    /**
     * The capture area is a square of chunks around the claimer's chunk; radius 2 gives 5 × 5 = 25
     * chunks.
     */
    private static final int CLAIM_RADIUS_CHUNKS = 2;
    /**
     * A claimer becomes a banner siege when the target banner's chunk is at most 2 chunks away on
     * both the X and Z axes.
     */
    private static final int BANNER_TRIGGER_RADIUS_CHUNKS = 2;
    /**
     * 10 × 60 × 20 = 12000 ticks for a banner siege.
     */
    private static final int BANNER_CLAIM_DURATION_TICKS = 10 * 60 * 20;
    /**
     * Radius 5 gives an 11 × 11 square, or 121 chunks attempted on completion.
     */
    private static final int BANNER_CAPTURE_RADIUS_CHUNKS = 5;
    /**
     * Particles are sent on game ticks divisible by 5, about four times a second.
     */
    private static final int HIGHLIGHT_INTERVAL_TICKS = 5;
    /**
     * This fixed speed replaces whatever break speed the event computed, so pickaxe tier does not
     * change it.
     */
    private static final float CLAIMER_PICKAXE_BREAK_SPEED = 0.525F;

    /**
     * This map is the primary store and the only map written by save.
     */
    private final Map<UUID, activeclaimer> activeClaimersById = new HashMap<>();
    /**
     * Reverse index from block position to claimer id; every add and remove must touch both maps
     * so that location lookups never point at a missing claimer.
     */
    private final Map<claimerlocation, UUID> activeClaimerLookup = new HashMap<>();
    /**
     * Keyed by player UUID, so each player holds at most one pending placement and a newer one
     * overwrites an older one.
     */
    private final Map<UUID, pendingclaimerplacement> pendingPlacements = new HashMap<>();
    private final Map<UUID, ServerBossEvent> bossBars = new HashMap<>();
    /**
     * Records which players have been added to each boss bar, so players can be removed once they
     * leave the area.
     */
    private final Map<UUID, Set<UUID>> bossBarViewers = new HashMap<>();

    /**
     * Rebuilds both maps from the saved list; if two saved claimers share a location, the lookup
     * keeps the last one read.
     */
    private static claimermanager fromState(savedstate state) {
        claimermanager manager = new claimermanager();
        for (activeclaimer claimer : state.claimers()) {
            manager.activeClaimersById.put(claimer.id(), claimer);
            manager.activeClaimerLookup.put(claimer.location(), claimer.id());
        }
        return manager;
    }

    /**
     * Copies the values so the saved list does not change if the map is changed later.
     */
    private savedstate toState() {
        return new savedstate(List.copyOf(activeClaimersById.values()));
    }

    /**
     * resultOrPartial logs parse errors and keeps whatever was partially decoded; only when
     * nothing usable comes back does the manager start empty.
     */
    private static claimermanager load(CompoundTag tag, HolderLookup.Provider provider) {
        return savedstate.CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag)
                .resultOrPartial(SelkasGeoPoltics.LOGGER::error)
                .map(claimermanager::fromState)
                .orElseGet(claimermanager::new);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Encoded data is merged into the tag passed in; if the encoder returns anything other
        // than a compound tag, nothing is written.
        savedstate.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), toState())
                .resultOrPartial(SelkasGeoPoltics.LOGGER::error)
                .ifPresent(encoded -> {
                    if (encoded instanceof CompoundTag compoundTag) {
                        tag.merge(compoundTag);
                    }
                });
        return tag;
    }

    public static claimermanager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Reacts only on the server, only in the phase before the clicked block handles the click, and
     * only for the claimer item, so other interactions pass through untouched.
     */
    public static void handleUseItemOnBlock(UseItemOnBlockEvent event) {
        if (event.getLevel().isClientSide() || event.getUsePhase() != UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player) || !event.getItemStack().is(SelkasGeoPoltics.CLAIMER_ITEM.get())) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        get(server).prepareClaimerPlacement(event, player);
    }

    /**
     * Completes the second half of placement: only claimer blocks placed by a server player reach
     * registerPlacedClaimer.
     */
    public static void handleClaimerPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }
        if (event.getPlacedBlock().getBlock() != SelkasGeoPoltics.CLAIMER_BLOCK.get()) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        get(server).registerPlacedClaimer(player, event.getPos());
    }

    /**
     * Builds the location from the broken block's level and position; destroyClaimerAt does
     * nothing when no active claimer sits there.
     */
    public static void handleAllowedBlockBreak(ServerPlayer player, Level level, BlockPos pos) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        get(server).destroyClaimerAt(
                server,
                new claimerlocation(level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ()),
                Component.literal("A claimer was destroyed before it finished claiming.")
        );
    }

    public static void tickServer(MinecraftServer server) {
        get(server).tickClaimers(server);
    }

    /**
     * Without a pickaxe in the main hand the speed is set to 0, so the claimer block cannot be
     * mined at all.
     */
    public static void adjustBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getState().getBlock() != SelkasGeoPoltics.CLAIMER_BLOCK.get()) {
            return;
        }

        if (!event.getEntity().getMainHandItem().is(ItemTags.PICKAXES)) {
            event.setNewSpeed(0.0F);
            return;
        }

        event.setNewSpeed(CLAIMER_PICKAXE_BREAK_SPEED);
    }

    /**
     * Discards the player's pending placement so a stale record cannot match a later block
     * placement.
     */
    public static void clearPlayer(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        get(server).pendingPlacements.remove(player.getUUID());
    }

    /**
     * The checks run in this order: allowed dimension, nation membership, a placeable position, no
     * existing claimer there, enemy territory, a different nation, and an active war. Each failure
     * except the placeable check cancels the use with a chat message.
     */
    private void prepareClaimerPlacement(UseItemOnBlockEvent event, ServerPlayer player) {
        if (!nationmanager.isClaimDimension(player.level().dimension().location().toString())) {
            cancelPlacement(event, player, "Claimers can only be used in the overworld.");
            return;
        }

        nationmanager nationManager = nationmanager.get(player.level().getServer());
        Optional<nationmanager.nationdata> nationOptional = nationManager.getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            cancelPlacement(event, player, "You must be in a nation to place a claimer.");
            return;
        }

        // BlockPlaceContext resolves where the block will actually go, which can be beside the
        // clicked block rather than on it; this position is later compared with the real
        // placement.
        BlockPlaceContext placeContext = new BlockPlaceContext(event.getUseOnContext());
        // When the block cannot be placed, the method returns without cancelling or messaging and
        // records no pending placement.
        if (!placeContext.canPlace()) {
            return;
        }
        BlockPos placePos = placeContext.getClickedPos();
        claimerlocation location = new claimerlocation(
                player.level().dimension().location().toString(),
                placePos.getX(),
                placePos.getY(),
                placePos.getZ()
        );
        if (activeClaimerLookup.containsKey(location)) {
            cancelPlacement(event, player, "There is already an active claimer at that block.");
            return;
        }

        // Ownership is checked for the chunk of the resolved placement position, not the chunk of
        // the clicked block.
        ChunkPos placeChunk = new ChunkPos(placePos);
        nationmanager.territoryclaim placementTerritory = new nationmanager.territoryclaim(
                player.level().dimension().location().toString(),
                placeChunk.x,
                placeChunk.z
        );
        Optional<nationmanager.nationdata> targetNationOptional = nationManager.getNationAt(placementTerritory);
        if (targetNationOptional.isEmpty()) {
            cancelPlacement(event, player, "Claimers must be placed on enemy nation territory during a war.");
            return;
        }

        nationmanager.nationdata placingNation = nationOptional.get();
        nationmanager.nationdata targetNation = targetNationOptional.get();
        if (placingNation.id().equals(targetNation.id())) {
            cancelPlacement(event, player, "Claimers must be placed on enemy nation territory during a war.");
            return;
        }
        if (!nationManager.areNationsAtWar(placingNation.id(), targetNation.id())) {
            cancelPlacement(event, player, "You can only place a claimer on the land of a nation you are at war with.");
            return;
        }

        // Example: placement chunk (10, 10) and banner chunk (12, 8) differ by 2 on each axis, so
        // this is a banner siege with radius 5 and a 10-minute timer.
        boolean bannerSiege = isTargetBannerInRange(placeChunk, location.dimensionId(), targetNation);
        int captureRadius = bannerSiege ? BANNER_CAPTURE_RADIUS_CHUNKS : CLAIM_RADIUS_CHUNKS;
        // The radius and the siege flag are fixed here, so later banner moves do not change this
        // claimer.
        this.pendingPlacements.put(
                player.getUUID(),
                new pendingclaimerplacement(placingNation.id(), targetNation.id(), location, captureRadius, bannerSiege)
        );
        if (bannerSiege) {
            player.sendSystemMessage(Component.literal(
                    "Enemy banner detected nearby. This claimer will threaten a 5 chunk radius for 10 minutes and can win the war if it survives."
            ));
        }
    }

    /**
     * The pending record is removed before any checks, so it is used up even when the placement
     * does not match.
     */
    private void registerPlacedClaimer(ServerPlayer player, BlockPos actualPos) {
        pendingclaimerplacement pendingPlacement = this.pendingPlacements.remove(player.getUUID());
        if (pendingPlacement == null) {
            return;
        }

        claimerlocation actualLocation = new claimerlocation(
                player.level().dimension().location().toString(),
                actualPos.getX(),
                actualPos.getY(),
                actualPos.getZ()
        );
        // If the block landed somewhere other than the checked position, or a claimer already
        // exists there, no claimer is recorded even though the block stays placed.
        if (!pendingPlacement.location().equals(actualLocation) || this.activeClaimerLookup.containsKey(actualLocation)) {
            return;
        }

        // Placement time uses the overworld game time, the same clock tickClaimers reads, so the
        // elapsed time stays consistent across dimensions.
        activeclaimer claimer = new activeclaimer(
                UUID.randomUUID(),
                pendingPlacement.nationId(),
                pendingPlacement.targetNationId(),
                player.getUUID(),
                actualLocation,
                player.level().getServer().overworld().getGameTime(),
                pendingPlacement.captureRadius(),
                pendingPlacement.bannerSiege()
        );
        this.activeClaimersById.put(claimer.id(), claimer);
        this.activeClaimerLookup.put(actualLocation, claimer.id());
        // Marks the data as changed so the new claimer is written at the next save.
        setDirty();

        int claimerDurationTicks = claimerDurationTicks(claimer);
        // 6000 ticks / 1200 gives 5 minutes and 12000 / 1200 gives 10; the floor of 1 keeps the
        // message from reading 0.
        int claimerDurationMinutes = Math.max(1, claimerDurationTicks / (20 * 60));
        player.sendSystemMessage(Component.literal(
                "Claimer placed. It will claim nearby chunks in "
                        + claimerDurationMinutes
                        + " minute"
                        + (claimerDurationMinutes == 1 ? "" : "s")
                        + " if it survives."
        ));
    }

    private void tickClaimers(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        nationmanager nationManager = nationmanager.get(server);
        // Iterates over a copy because removeClaimer and completeClaimer change the map during the
        // loop.
        for (activeclaimer claimer : List.copyOf(this.activeClaimersById.values())) {
            Optional<nationmanager.nationdata> nationOptional = nationManager.getNationById(claimer.nationId());
            Optional<nationmanager.nationdata> targetNationOptional = nationManager.getNationById(claimer.targetNationId());
            // A claimer whose nation or target nation no longer exists is removed quietly, without
            // telling the placer.
            if (nationOptional.isEmpty() || targetNationOptional.isEmpty()) {
                removeClaimer(claimer.id(), server);
                continue;
            }
            if (!nationManager.areNationsAtWar(claimer.nationId(), claimer.targetNationId())) {
                destroyClaimerAt(server, claimer.location(), Component.literal("The war ended before the claimer could finish."));
                continue;
            }
            if (!nationmanager.isClaimDimension(claimer.location().dimensionId())) {
                destroyClaimerAt(server, claimer.location(), Component.literal("Claimers can only capture territory in the overworld."));
                continue;
            }

            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(claimer.location().dimensionId())));
            // When the dimension is not loaded, only the boss bar is cleared; the claimer stays
            // and its timer keeps running.
            if (level == null) {
                clearBossBar(claimer.id(), server);
                continue;
            }

            // The block can only be verified while its chunk is loaded.
            BlockPos blockPos = claimer.location().toBlockPos();
            // While the chunk is unloaded this check is skipped, so a claimer in an unloaded chunk
            // can still complete on time.
            if (level.isLoaded(blockPos) && level.getBlockState(blockPos).getBlock() != SelkasGeoPoltics.CLAIMER_BLOCK.get()) {
                destroyClaimerAt(server, claimer.location(), Component.literal("A claimer was destroyed before it finished claiming."));
                continue;
            }

            // Example: a normal claimer placed at tick 1000 completes on the first tick at or
            // after 7000.
            if (gameTime - claimer.placedAtTick() >= claimerDurationTicks(claimer)) {
                completeClaimer(server, level, claimer, nationOptional.get(), targetNationOptional.get());
                continue;
            }

            updateBossBar(server, level, claimer, nationOptional.get(), gameTime);
            // Particles use absolute game time, so every claimer flashes on the same ticks,
            // whenever it was placed.
            if (gameTime % HIGHLIGHT_INTERVAL_TICKS == 0L) {
                highlightClaimer(level, blockPos);
            }
        }
    }

    /**
     * Progress is remaining time divided by total time, so the bar drains from 1 to 0. Example:
     * 3000 of 6000 ticks remaining gives 0.5 and the title shows 02:30.
     */
    private void updateBossBar(MinecraftServer server, ServerLevel level, activeclaimer claimer, nationmanager.nationdata nation, long gameTime) {
        int claimDurationTicks = claimerDurationTicks(claimer);
        long remainingTicks = Math.max(0L, claimDurationTicks - (gameTime - claimer.placedAtTick()));
        float progress = (float) remainingTicks / claimDurationTicks;
        ServerBossEvent bossBar = bossBars.computeIfAbsent(claimer.id(), ignored -> new ServerBossEvent(
                Component.empty(),
                toBossBarColor(nation.color()),
                BossEvent.BossBarOverlay.PROGRESS
        ));

        // Color and name are reapplied every tick so that changes to the nation's name or color
        // appear on existing bars.
        bossBar.setColor(toBossBarColor(nation.color()));
        bossBar.setProgress(progress);
        bossBar.setName(Component.literal(nation.name() + " Claimer - " + formatDuration(remainingTicks))
                .withStyle(nation.color().formatting()));

        // Viewers are players in the same level whose chunk lies within the claimer's capture
        // square, so the bar marks the area at risk.
        Set<UUID> desiredViewers = new HashSet<>();
        ChunkPos centerChunk = new ChunkPos(claimer.location().toBlockPos());
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            if (onlinePlayer.level() != level) {
                continue;
            }
            ChunkPos playerChunk = new ChunkPos(onlinePlayer.blockPosition());
            if (Math.abs(playerChunk.x - centerChunk.x) <= claimer.captureRadius()
                    && Math.abs(playerChunk.z - centerChunk.z) <= claimer.captureRadius()) {
                desiredViewers.add(onlinePlayer.getUUID());
            }
        }

        Set<UUID> currentViewers = bossBarViewers.computeIfAbsent(claimer.id(), ignored -> new HashSet<>());
        // Iterates over a copy because viewers are removed from the set inside the loop; offline
        // players are dropped from the set without a packet.
        for (UUID viewerId : new HashSet<>(currentViewers)) {
            if (!desiredViewers.contains(viewerId)) {
                ServerPlayer viewer = server.getPlayerList().getPlayer(viewerId);
                if (viewer != null) {
                    bossBar.removePlayer(viewer);
                }
                currentViewers.remove(viewerId);
            }
        }

        for (UUID viewerId : desiredViewers) {
            // add returns true only for players not already in the set, so addPlayer is sent once
            // per entry into the area.
            if (currentViewers.add(viewerId)) {
                ServerPlayer viewer = server.getPlayerList().getPlayer(viewerId);
                if (viewer != null) {
                    bossBar.addPlayer(viewer);
                }
            }
        }
    }

    /**
     * Draws five vertical columns of end rod particles, one at the center and four near the
     * corners. Heights run 0.35, 0.90, 1.45, 2.00, 2.55, since the next step, 3.10, passes 2.95,
     * which gives 25 fixed particles.
     */
    private void highlightClaimer(ServerLevel level, BlockPos blockPos) {
        double centerX = blockPos.getX() + 0.5D;
        double centerY = blockPos.getY();
        double centerZ = blockPos.getZ() + 0.5D;
        double[][] columnOffsets = {
                {0.5D, 0.5D},
                {0.18D, 0.18D},
                {0.18D, 0.82D},
                {0.82D, 0.18D},
                {0.82D, 0.82D}
        };
        for (double[] offset : columnOffsets) {
            for (double height = 0.35D; height <= 2.95D; height += 0.55D) {
                level.sendParticles(
                        ParticleTypes.END_ROD,
                        blockPos.getX() + offset[0],
                        centerY + height,
                        blockPos.getZ() + offset[1],
                        1,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0D
                );
            }
        }
        // Adds 18 particles scattered around the block's center, spread 0.45 horizontally and 1.15
        // vertically, with zero speed.
        level.sendParticles(ParticleTypes.END_ROD, centerX, centerY + 1.4D, centerZ, 18, 0.45D, 1.15D, 0.45D, 0.0D);
    }

    /**
     * Tries every chunk in the (2r+1)² square around the claimer's chunk; for example, radius 2
     * gives 25 calls to claimChunkWithClaimer. Only chunks that come back with status CAPTURED are
     * counted; every other status is ignored.
     */
    private void completeClaimer(MinecraftServer server, ServerLevel level, activeclaimer claimer, nationmanager.nationdata nation, nationmanager.nationdata targetNation) {
        ChunkPos centerChunk = new ChunkPos(claimer.location().toBlockPos());
        nationmanager nationManager = nationmanager.get(server);
        Set<nationmanager.territoryclaim> capturedTerritories = new HashSet<>();
        for (int chunkOffsetX = -claimer.captureRadius(); chunkOffsetX <= claimer.captureRadius(); chunkOffsetX++) {
            for (int chunkOffsetZ = -claimer.captureRadius(); chunkOffsetZ <= claimer.captureRadius(); chunkOffsetZ++) {
                nationmanager.territoryclaim territory = new nationmanager.territoryclaim(
                        claimer.location().dimensionId(),
                        centerChunk.x + chunkOffsetX,
                        centerChunk.z + chunkOffsetZ
                );
                nationmanager.claimerclaimresult result = nationManager.claimChunkWithClaimer(
                        nation.id(),
                        targetNation.id(),
                        territory
                );
                switch (result.status()) {
                    case CAPTURED -> capturedTerritories.add(territory);
                    default -> {
                    }
                }
            }
        }

        // Players in captured chunks are notified, the placer gets a summary (even with 0 chunks),
        // and the server-wide broadcast happens only when at least one chunk was taken.
        notifyClaimedPlayers(server, level, capturedTerritories, nation);
        sendClaimerSummary(server, claimer, nation, targetNation, capturedTerritories.size());
        if (!capturedTerritories.isEmpty()) {
            broadcastToServer(server, Component.literal(
                    nation.name() + " took " + capturedTerritories.size() + " chunk" + (capturedTerritories.size() == 1 ? "" : "s") + " from " + targetNation.name() + "."
            ).withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // A banner siege marks the target banner as destroyed and tries to award the war win
        // whether or not any chunk was captured; the win is announced only when awardWarWin
        // returns true.
        if (claimer.bannerSiege()) {
            targetNation.banner().location().ifPresent(nationManager::markBannerDestroyedAt);
            if (nationManager.awardWarWin(nation.id(), targetNation.id())) {
                broadcastToServer(server, Component.literal(
                        nation.name() + " captured " + targetNation.name() + "'s banner and won the war."
                ).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            }
        }

        // Removal comes last so the claimer's data stays valid through all the steps above.
        removeClaimer(claimer.id(), server);
    }

    /**
     * Only players in the claimer's level who stand inside a captured chunk get the message.
     */
    private void notifyClaimedPlayers(MinecraftServer server, ServerLevel level, Set<nationmanager.territoryclaim> claimedTerritories, nationmanager.nationdata nation) {
        if (claimedTerritories.isEmpty()) {
            return;
        }
        Component message = Component.literal("This area has been claimed for ")
                .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
                .append(Component.literal("."));
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            if (onlinePlayer.level() != level) {
                continue;
            }
            ChunkPos playerChunk = new ChunkPos(onlinePlayer.blockPosition());
            nationmanager.territoryclaim playerTerritory = new nationmanager.territoryclaim(
                    level.dimension().location().toString(),
                    playerChunk.x,
                    playerChunk.z
            );
            if (claimedTerritories.contains(playerTerritory)) {
                onlinePlayer.sendSystemMessage(message);
            }
        }
    }

    /**
     * The summary goes only to the placing player, and only if that player is online when the
     * claimer finishes.
     */
    private void sendClaimerSummary(MinecraftServer server, activeclaimer claimer, nationmanager.nationdata nation, nationmanager.nationdata targetNation, int capturedClaims) {
        ServerPlayer placingPlayer = server.getPlayerList().getPlayer(claimer.placedByPlayerId());
        if (placingPlayer == null) {
            return;
        }
        placingPlayer.sendSystemMessage(Component.literal("Claimer finished for ")
                .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
                .append(Component.literal(". Enemy chunks taken from " + targetNation.name() + ": " + capturedClaims + ".")));
    }

    /**
     * Looks up the claimer by block position, tells its placer why it ended if the placer is
     * online, then removes it from all state.
     */
    private void destroyClaimerAt(MinecraftServer server, claimerlocation location, Component message) {
        UUID claimerId = this.activeClaimerLookup.get(location);
        if (claimerId == null) {
            return;
        }
        activeclaimer claimer = this.activeClaimersById.get(claimerId);
        if (claimer != null) {
            ServerPlayer placingPlayer = server.getPlayerList().getPlayer(claimer.placedByPlayerId());
            if (placingPlayer != null) {
                placingPlayer.sendSystemMessage(message);
            }
        }
        removeClaimer(claimerId, server);
    }

    /**
     * remove(key, value) deletes the location entry only while it still maps to this id. The data
     * is marked changed only when a claimer was actually removed, and the boss bar is cleared in
     * every case.
     */
    private void removeClaimer(UUID claimerId, MinecraftServer server) {
        activeclaimer removedClaimer = this.activeClaimersById.remove(claimerId);
        if (removedClaimer != null) {
            this.activeClaimerLookup.remove(removedClaimer.location(), claimerId);
            setDirty();
        }
        clearBossBar(claimerId, server);
    }

    /**
     * Online viewers are removed one by one, and removeAllPlayers then clears any players still
     * attached to the bar.
     */
    private void clearBossBar(UUID claimerId, MinecraftServer server) {
        ServerBossEvent bossBar = this.bossBars.remove(claimerId);
        Set<UUID> viewers = this.bossBarViewers.remove(claimerId);
        if (bossBar == null) {
            return;
        }
        if (viewers != null) {
            for (UUID viewerId : viewers) {
                ServerPlayer viewer = server.getPlayerList().getPlayer(viewerId);
                if (viewer != null) {
                    bossBar.removePlayer(viewer);
                }
            }
        }
        bossBar.removeAllPlayers();
    }

    /**
     * Maps the nation theme colors onto the seven boss bar colors; the switch has no default, so
     * each themecolor constant must be listed here.
     */
    private static BossEvent.BossBarColor toBossBarColor(nationmanager.themecolor color) {
        return switch (color) {
            case RED, DARK_RED -> BossEvent.BossBarColor.RED;
            case YELLOW, GOLD -> BossEvent.BossBarColor.YELLOW;
            case GREEN, DARK_GREEN -> BossEvent.BossBarColor.GREEN;
            case AQUA, DARK_AQUA, BLUE, DARK_BLUE -> BossEvent.BossBarColor.BLUE;
            case LIGHT_PURPLE, DARK_PURPLE -> BossEvent.BossBarColor.PURPLE;
            case WHITE, GRAY -> BossEvent.BossBarColor.WHITE;
        };
    }

    /**
     * Whole seconds are rounded down. Example: 3000 ticks → 150 seconds → "02:30"; 19 ticks →
     * "00:00".
     */
    private static String formatDuration(long ticks) {
        long totalSeconds = Math.max(0L, ticks / 20L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    private static int claimerDurationTicks(activeclaimer claimer) {
        return claimer.bannerSiege() ? BANNER_CLAIM_DURATION_TICKS : CLAIM_DURATION_TICKS;
    }

    /**
     * Returns false when the target nation has no banner location or when its banner is in a
     * different dimension from the placement.
     */
    private static boolean isTargetBannerInRange(ChunkPos placeChunk, String dimensionId, nationmanager.nationdata targetNation) {
        return targetNation.banner().location()
                .filter(location -> location.dimensionId().equals(dimensionId))
                .map(location -> {
                    ChunkPos bannerChunk = new ChunkPos(location.toBlockPos());
                    return Math.abs(bannerChunk.x - placeChunk.x) <= BANNER_TRIGGER_RADIUS_CHUNKS
                            && Math.abs(bannerChunk.z - placeChunk.z) <= BANNER_TRIGGER_RADIUS_CHUNKS;
                })
                .orElse(false);
    }

    private static void broadcastToServer(MinecraftServer server, Component message) {
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            onlinePlayer.sendSystemMessage(message);
        }
    }

    /**
     * Cancelling with FAIL stops the item use, so the claimer block is not placed.
     */
    private static void cancelPlacement(UseItemOnBlockEvent event, ServerPlayer player, String message) {
        event.cancelWithResult(ItemInteractionResult.FAIL);
        player.sendSystemMessage(Component.literal(message));
    }

    /**
     * A missing "claimers" field decodes as an empty list instead of failing the load.
     */
    public record savedstate(List<activeclaimer> claimers) {
        public static final Codec<savedstate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                activeclaimer.CODEC.listOf().optionalFieldOf("claimers", List.of()).forGetter(savedstate::claimers)
        ).apply(instance, savedstate::new));
    }

    /**
     * capture_radius and banner_siege are optional with defaults 2 and false, so saved entries
     * without them load as normal claimers.
     */
    public record activeclaimer(UUID id, UUID nationId, UUID targetNationId, UUID placedByPlayerId, claimerlocation location,
                                long placedAtTick, int captureRadius, boolean bannerSiege) {
        public static final Codec<activeclaimer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("id").forGetter(activeclaimer::id),
                UUID_CODEC.fieldOf("nation_id").forGetter(activeclaimer::nationId),
                UUID_CODEC.fieldOf("target_nation_id").forGetter(activeclaimer::targetNationId),
                UUID_CODEC.fieldOf("placed_by_player_id").forGetter(activeclaimer::placedByPlayerId),
                claimerlocation.CODEC.fieldOf("location").forGetter(activeclaimer::location),
                Codec.LONG.fieldOf("placed_at_tick").forGetter(activeclaimer::placedAtTick),
                Codec.INT.optionalFieldOf("capture_radius", CLAIM_RADIUS_CHUNKS).forGetter(activeclaimer::captureRadius),
                Codec.BOOL.optionalFieldOf("banner_siege", false).forGetter(activeclaimer::bannerSiege)
        ).apply(instance, activeclaimer::new));
    }

    /**
     * Record equality over all four fields lets this type serve as the key for location lookups.
     */
    public record claimerlocation(String dimensionId, int blockX, int blockY, int blockZ) {
        public static final Codec<claimerlocation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("dimension_id").forGetter(claimerlocation::dimensionId),
                Codec.INT.fieldOf("block_x").forGetter(claimerlocation::blockX),
                Codec.INT.fieldOf("block_y").forGetter(claimerlocation::blockY),
                Codec.INT.fieldOf("block_z").forGetter(claimerlocation::blockZ)
        ).apply(instance, claimerlocation::new));

        public BlockPos toBlockPos() {
            return new BlockPos(this.blockX, this.blockY, this.blockZ);
        }
    }

    /**
     * Holds the result of the use-item checks until the matching block-place event arrives.
     */
    private record pendingclaimerplacement(UUID nationId, UUID targetNationId, claimerlocation location, int captureRadius,
                                           boolean bannerSiege) {
    }
}
