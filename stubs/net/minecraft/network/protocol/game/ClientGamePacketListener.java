// Stand-in for the game's ClientGamePacketListener: only names the receiver of game packets sent to a client.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
