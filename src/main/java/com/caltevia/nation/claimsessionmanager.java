/*
 * Keeps at most one timed territory session per player UUID in a static map and advances it
 * through tickPlayer. The countdown counts tickPlayer calls, so the 1200-tick duration equals the
 * 60 seconds the messages announce only when tickPlayer runs once per server tick at 20 ticks per
 * second. startClaim and startRemoval add a session; stopClaim and clearPlayer remove it.
 * tickPlayer also removes it when the player leaves their nation, when a claim session is outside
 * a claim dimension, when the manager reports NO_NATION, or when time runs out. On each call the
 * player's current chunk is sent to nationmanager at most once per session, the result is counted,
 * and successes queue title feedback that a cooldown paces.
 */
package com.caltevia.nation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Tracks timed sessions in which players claim or unclaim territory by walking through chunks.
 */
public final class claimsessionmanager {
    /**
     * Twenty ticks per second times sixty gives 1200, so a session ends on its 1200th tickPlayer
     * call.
     */
    private static final int CLAIM_DURATION_TICKS = 20 * 60;
    /**
     * Minimum gap between two feedback titles. Successes that arrive faster wait in
     * pendingClaimFeedbacks and are shown one per interval.
     */
    private static final int CLAIM_FEEDBACK_INTERVAL_TICKS = 20;
    /**
     * Fade-in, stay and fade-out times sent to the client for each title: 2 + 12 + 6 = 20 ticks,
     * the same as the feedback interval, so one title finishes before the next can start.
     */
    private static final int CLAIM_TITLE_FADE_IN_TICKS = 2;
    private static final int CLAIM_TITLE_STAY_TICKS = 12;
    private static final int CLAIM_TITLE_FADE_OUT_TICKS = 6;
    /**
     * Entries stay until a stop, clear, expiry or one of tickPlayer's ending conditions removes
     * them. Every public method reads or changes this shared map.
     */
    private static final Map<UUID, ClaimSession> ACTIVE_SESSIONS = new HashMap<>();

    private claimsessionmanager() {
    }

    public static sessionresult startClaim(ServerPlayer player) {
        return startSession(player, SessionMode.CLAIM);
    }

    public static sessionresult startRemoval(ServerPlayer player) {
        return startSession(player, SessionMode.REMOVE);
    }

    /**
     * Refuses a second session of either mode while one exists. A new session starts with the full
     * duration, zero counters and no visited chunks.
     */
    private static sessionresult startSession(ServerPlayer player, SessionMode mode) {
        if (ACTIVE_SESSIONS.containsKey(player.getUUID())) {
            return sessionresult.failure(Component.literal(
                "You already have an active territory session. Use /claim stop to end it early."
            ));
        }

        ACTIVE_SESSIONS.put(player.getUUID(), new ClaimSession(CLAIM_DURATION_TICKS, mode));
        return sessionresult.success(Component.literal(mode.startMessage()));
    }

    public static sessionresult stopClaim(ServerPlayer player) {
        // The session is taken out of the map first, so the summary uses its final counters and
        // the player is free to start a new session at once.
        ClaimSession session = ACTIVE_SESSIONS.remove(player.getUUID());
        if (session == null) {
            return sessionresult.failure(Component.literal(
                "You do not have an active claim session."
            ));
        }

        return sessionresult.success(buildSummary(session.mode.stopMessage(), session));
    }

    public static sessionresult getStatus(ServerPlayer player) {
        ClaimSession session = ACTIVE_SESSIONS.get(player.getUUID());
        if (session == null) {
            return sessionresult.failure(Component.literal(
                "You do not have an active claim session."
            ));
        }

        // Rounds partial seconds up: 1200 ticks gives 60, 21 ticks gives 2, and 1 tick gives 1.
        int secondsRemaining = (int) Math.ceil(session.ticksRemaining / 20.0D);
        return sessionresult.success(Component.literal(
            session.mode.statusLabel()
                + " active. "
                + secondsRemaining
                + " seconds remaining. Chunks changed: "
                + session.changedChunks
                + ". Blocked chunks: "
                + session.blockedChunks
                + "."
        ));
    }

    /**
     * Steps run in a fixed order. First come the checks that end the session without counting.
     * Next the current chunk gets at most one attempt. Then one pending title may be shown.
     * Finally the countdown is decremented, and the session ends with a summary when it reaches
     * zero.
     */
    public static void tickPlayer(ServerPlayer player) {
        ClaimSession session = ACTIVE_SESSIONS.get(player.getUUID());
        if (session == null) {
            return;
        }

        // Nation data is looked up through the server, so without one the session is dropped
        // without a message.
        if (player.level().getServer() == null) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        if (!manager.hasNation(player.getUUID())) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            player.sendSystemMessage(Component.literal(
                "Your claim session ended because you are no longer in a nation."
            ));
            return;
        }

        // Only claim mode checks the dimension, so a removal session keeps running in any
        // dimension. The first tick spent outside a claim dimension ends a claim session.
        if (session.mode == SessionMode.CLAIM
            && !nationmanager.isClaimDimension(player.level().dimension().location().toString())) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            player.sendSystemMessage(Component.literal(
                "Your claim session ended because territory can only be claimed in the overworld."
            ));
            return;
        }

        // The key combines the dimension id with chunk coordinates, so equal x and z in another
        // dimension form a separate chunk. For example, block x 37 falls in chunk x 2, and block x
        // -1 falls in chunk x -1.
        ChunkPos currentChunk = new ChunkPos(player.blockPosition());
        nationmanager.territoryclaim currentTerritory = new nationmanager.territoryclaim(
            player.level().dimension().location().toString(),
            currentChunk.x,
            currentChunk.z
        );

        // Each chunk is only attempted once per session.
        if (session.visitedTerritories.add(currentTerritory)) {
            // Because the chunk is marked visited before the attempt, a chunk that was blocked
            // stays blocked for the rest of the session even if its owner changes. Only CLAIMED or
            // REMOVED counts as a change and queues a title.
            switch (session.mode) {
                case CLAIM -> {
                    nationmanager.territoryclaimresult result = manager.claimChunkForPlayer(player, currentTerritory);
                    switch (result.status()) {
                        case CLAIMED -> {
                            session.changedChunks++;
                            session.pendingClaimFeedbacks++;
                        }
                        case BLOCKED -> session.blockedChunks++;
                        case NO_NATION -> {
                            ACTIVE_SESSIONS.remove(player.getUUID());
                            player.sendSystemMessage(result.message());
                            return;
                        }
                    }
                }
                case REMOVE -> {
                    nationmanager.territoryremovalresult result = manager.unclaimChunkForPlayer(player, currentTerritory);
                    switch (result.status()) {
                        case REMOVED -> {
                            session.changedChunks++;
                            session.pendingClaimFeedbacks++;
                        }
                        // In removal mode, a chunk the nation does not own counts as blocked, the
                        // same as a refused one.
                        case BLOCKED, NOT_OWNED -> session.blockedChunks++;
                        case NO_NATION -> {
                            ACTIVE_SESSIONS.remove(player.getUUID());
                            player.sendSystemMessage(result.message());
                            return;
                        }
                    }
                }
            }
        }

        // Feedback runs on every tick, even when no new chunk was entered, so queued titles keep
        // draining while the player stands still. The summary is built after this tick's chunk has
        // been counted.
        processClaimFeedback(player, session);
        session.ticksRemaining--;

        if (session.ticksRemaining <= 0) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            player.sendSystemMessage(buildSummary(session.mode.finishMessage(), session));
        }
    }

    /**
     * Drops the session with no message and no summary.
     */
    public static void clearPlayer(ServerPlayer player) {
        ACTIVE_SESSIONS.remove(player.getUUID());
    }

    private static Component buildSummary(String prefix, ClaimSession session) {
        // For example, "Claim session finished. Chunks changed: 3. Blocked chunks: 1."
        return Component.literal(prefix + " Chunks changed: " + session.changedChunks + ". Blocked chunks: " + session.blockedChunks + ".");
    }

    /**
     * The cooldown is decremented before it is tested. After a title sets it to 20, the next title
     * can show 20 calls later, when the count reaches 0 again. Three quick successes therefore
     * appear at ticks t, t+20 and t+40, one title per call at most.
     */
    private static void processClaimFeedback(ServerPlayer player, ClaimSession session) {
        if (session.feedbackCooldownTicks > 0) {
            session.feedbackCooldownTicks--;
        }

        if (session.pendingClaimFeedbacks <= 0 || session.feedbackCooldownTicks > 0) {
            return;
        }

        Component title = switch (session.mode) {
            case CLAIM -> Component.literal("New chunk claimed").withStyle(ChatFormatting.GREEN);
            case REMOVE -> Component.literal("Chunk unclaimed").withStyle(ChatFormatting.YELLOW);
        };

        // The timing packet is sent first so the client applies these timings to the title text
        // that follows.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(
            CLAIM_TITLE_FADE_IN_TICKS,
            CLAIM_TITLE_STAY_TICKS,
            CLAIM_TITLE_FADE_OUT_TICKS
        ));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        // The sound is played only to this player, at volume 0.7 and pitch 1.1.
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.7F, 1.1F);
        session.pendingClaimFeedbacks--;
        session.feedbackCooldownTicks = CLAIM_FEEDBACK_INTERVAL_TICKS;
    }

    /**
     * Outcome of a session command. A failure leaves the session map exactly as it was.
     */
    public record sessionresult(boolean success, Component message) {
        public static sessionresult success(Component message) {
            return new sessionresult(true, message);
        }

        public static sessionresult failure(Component message) {
            return new sessionresult(false, message);
        }
    }

    /**
     * Mutable per-player state, held only in ACTIVE_SESSIONS. The counters start at zero.
     */
    private static final class ClaimSession {
        private int ticksRemaining;
        private int changedChunks;
        private int blockedChunks;
        private int feedbackCooldownTicks;
        /**
         * Successful changes whose title has not yet been shown. It can grow above 1 when chunks
         * change faster than one per feedback interval.
         */
        private int pendingClaimFeedbacks;
        private final SessionMode mode;
        /**
         * Chunks already attempted in this session, whatever the outcome, so each one is tried
         * once.
         */
        private final Set<nationmanager.territoryclaim> visitedTerritories = new HashSet<>();

        private ClaimSession(int ticksRemaining, SessionMode mode) {
            this.ticksRemaining = ticksRemaining;
            this.mode = mode;
        }
    }

    /**
     * Each mode carries its four message texts. The start texts state 60 seconds as fixed text, so
     * they do not follow changes to CLAIM_DURATION_TICKS.
     */
    private enum SessionMode {
        CLAIM(
            "Claim mode started for 60 seconds. Walk through chunks to claim them for your nation.",
            "Claim session",
            "Claim session stopped.",
            "Claim session finished."
        ),
        REMOVE(
            "Unclaim mode started for 60 seconds. Walk through your nation's chunks to remove them.",
            "Unclaim session",
            "Unclaim session stopped.",
            "Unclaim session finished."
        );

        private final String startMessage;
        private final String statusLabel;
        private final String stopMessage;
        private final String finishMessage;

        SessionMode(String startMessage, String statusLabel, String stopMessage, String finishMessage) {
            this.startMessage = startMessage;
            this.statusLabel = statusLabel;
            this.stopMessage = stopMessage;
            this.finishMessage = finishMessage;
        }

        private String startMessage() {
            return startMessage;
        }

        private String statusLabel() {
            return statusLabel;
        }

        private String stopMessage() {
            return stopMessage;
        }

        private String finishMessage() {
            return finishMessage;
        }
    }
}
