/*
 * Shows a title with a nation's name when a player stands in a chunk claimed by that nation,
 * checked each time tickPlayer runs. A static map keyed by player UUID holds, per player, the
 * nation owning the current chunk, the nation still owed a title, and the game tick of the last
 * title. Moving into different land resets what is owed, and the title appears once 400 ticks have
 * passed since the previous one, provided the player is still inside. clearPlayer drops a player's
 * entry, and tickPlayer does the same when no server is reachable.
 */
package com.caltevia.nation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class territorynotificationmanager {
    private static final int TITLE_FADE_IN_TICKS = 10;
    private static final int TITLE_STAY_TICKS = 50;
    private static final int TITLE_FADE_OUT_TICKS = 20;
    private static final int NOTIFICATION_COOLDOWN_TICKS = 400;
    /**
     * Entries are created lazily by tickPlayer and removed only through clearPlayer.
     */
    private static final Map<UUID, notificationstate> STATES = new HashMap<>();

    private territorynotificationmanager() {
    }

    public static void tickPlayer(ServerPlayer player) {
        if (player.level().getServer() == null) {
            clearPlayer(player);
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        ChunkPos currentChunk = new ChunkPos(player.blockPosition());
        // Builds a claim key from the dimension id and chunk coordinates so it can be matched
        // against stored claims.
        nationmanager.territoryclaim territory = new nationmanager.territoryclaim(
                player.level().dimension().location().toString(),
                currentChunk.x,
                currentChunk.z
        );
        Optional<nationmanager.nationdata> currentNation = manager.getNationAt(territory);

        UUID playerId = player.getUUID();
        long gameTime = player.level().getGameTime();
        notificationstate state = STATES.computeIfAbsent(playerId, ignored -> new notificationstate());

        UUID currentNationId = currentNation.map(nationmanager.nationdata::id).orElse(null);
        // Any change of owner, including to or from unclaimed land, makes the new nation owed a
        // title. Leaving nation A for the wilderness and coming back sets both fields to null,
        // then to A again, so A is titled once more after the cooldown.
        if (!Objects.equals(state.currentNationId, currentNationId)) {
            state.currentNationId = currentNationId;
            state.pendingNationId = currentNationId;
        }

        // A null here means the chunk is unclaimed or the title for this nation was already shown.
        if (state.pendingNationId == null || state.currentNationId == null) {
            return;
        }

        if (!state.currentNationId.equals(state.pendingNationId)) {
            return;
        }

        // If the last title was at tick 1000, a new nation entered at tick 1200 stays pending
        // until tick 1400. The starting value of -400 lets the first title show at once.
        if (gameTime - state.lastNotificationTick < NOTIFICATION_COOLDOWN_TICKS) {
            return;
        }

        currentNation.filter(nation -> nation.id().equals(state.pendingNationId))
                .ifPresent(nation -> {
                    showNationTitle(player, nation);
                    state.lastNotificationTick = gameTime;
                    // Clearing the pending id stops the title from repeating while the player
                    // stays in the same nation.
                    state.pendingNationId = null;
                });
    }

    public static void clearPlayer(ServerPlayer player) {
        STATES.remove(player.getUUID());
    }

    private static void showNationTitle(ServerPlayer player, nationmanager.nationdata nation) {
        Component title = Component.literal(nation.name()).withStyle(nation.color().formatting());
        // The timing packet is sent before the text packet so the new fade and stay durations
        // apply to this title.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(TITLE_FADE_IN_TICKS, TITLE_STAY_TICKS, TITLE_FADE_OUT_TICKS));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    private static final class notificationstate {
        private UUID currentNationId;
        private UUID pendingNationId;
        private long lastNotificationTick = -NOTIFICATION_COOLDOWN_TICKS;
    }
}
