// Stand-in for the game's RegistryFriendlyByteBuf: the byte buffer play payloads are encoded into.
package net.minecraft.network;

/** The game's version also carries the registries; no payload here encodes registry entries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
