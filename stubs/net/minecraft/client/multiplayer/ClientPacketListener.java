// Stand-in for the game's ClientPacketListener: the client's connection, which in singleplayer reaches the same process's server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Runs the command (typed without a slash) on the server as this client's player. */
    public void sendCommand(String command) {
        // Runs the command at once in this process; the game sends it to the server as a packet.
        this.serverPlayer.getServer().getCommands().performPrefixedCommand(this.serverPlayer.createCommandSourceStack(), command);
    }
}
