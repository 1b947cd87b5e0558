// Stand-in for NeoForge's PacketDistributor: sends payloads from the server to players.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final IPayloadContext CONTEXT = new IPayloadContext() {
    };

    private PacketDistributor() {
    }

    /**
     * To the client's own player the payload crosses the wire as the game would: encoded with its
     * registered stream codec, decoded, handed to its handler. Other players have no client here,
     * so their connection is told the packet was sent.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.serverPlayer() != player) {
            player.connection.send(new ClientboundCustomPayloadPacket(payload));
            return;
        }
        PayloadRegistrar.ClientboundPayload<?> registration = PayloadRegistrar.clientbound(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id() + ": no playToClient registration");
        }
        deliver(registration, payload);
    }

    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.ClientboundPayload<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(buffer, typed);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        // The handler runs at once on the calling thread, with a context that overrides nothing;
        // in the game it runs on the client when the packet arrives.
        registration.handler().handle(decoded, CONTEXT);
    }
}
