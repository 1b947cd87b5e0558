// Stand-in for the game's LocalPlayer: the client's view of its own player, here the same process's ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LocalPlayer {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer);
    }

    /** Host: the server side of this player in the singleplayer game. */
    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }

    /**
     * This is the server's level, not the client level the game gives.
     */
    public Level level() {
        return this.serverPlayer.level();
    }

    public ChunkPos chunkPosition() {
        return this.serverPlayer.chunkPosition();
    }
}
