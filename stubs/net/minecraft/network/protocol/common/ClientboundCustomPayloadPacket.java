// Stand-in for the game's ClientboundCustomPayloadPacket: the packet that carries a payload to a client.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {
    @Override
    public String toString() {
        return "custom payload " + this.payload.type().id();
    }
}
