// Stand-in for the game's network Packet: a message to one side's listener (nothing is sent over a network here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
