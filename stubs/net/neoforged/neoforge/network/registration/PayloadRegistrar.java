// Stand-in for NeoForge's PayloadRegistrar: records each payload type's stream codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The constructor ignores its version here; NeoForge's registrar keeps it.
 */
public class PayloadRegistrar {
    /** By payload id; registering again (a new game in the same process) replaces the entry. */
    private static final Map<ResourceLocation, ClientboundPayload<?>> TO_CLIENT = new HashMap<>();

    /** The version is compared between client and server processes; singleplayer has one. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new ClientboundPayload<>(codec, handler));
        return this;
    }

    /** Host: the registration for a payload sent to the client, or null when none was made. */
    public static ClientboundPayload<?> clientbound(ResourceLocation id) {
        return TO_CLIENT.get(id);
    }

    /** Host: one registration. */
    public record ClientboundPayload<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
