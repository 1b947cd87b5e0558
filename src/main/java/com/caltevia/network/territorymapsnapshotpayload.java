/*
 * A network payload carrying the viewer's dimension id, chunk position, and each nation's claimed
 * chunks in that dimension. fromPlayer builds it on the server and sendToPlayer sends it to that
 * one player; on receipt, handle passes it to SelkasGeoPolticsClient.openTerritoryMap.
 * STREAM_CODEC writes a fixed field order, which decode reads back the same way: the dimension
 * string, the two viewer ints, a varint nation count, then for each nation its name, color name, a
 * varint claim count and one pair of ints per claim.
 */
package com.caltevia.network;

import com.caltevia.SelkasGeoPoltics;
import com.caltevia.SelkasGeoPolticsClient;
import com.caltevia.nation.nationmanager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record territorymapsnapshotpayload(
        String dimensionId,
        int viewerChunkX,
        int viewerChunkZ,
        List<nationterritories> nations
) implements CustomPacketPayload {
    /**
     * Server and client must register the same namespaced id for the payload to be routed to
     * handle.
     */
    public static final CustomPacketPayload.Type<territorymapsnapshotpayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(SelkasGeoPoltics.MODID, "territory_map_snapshot")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, territorymapsnapshotpayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public territorymapsnapshotpayload decode(RegistryFriendlyByteBuf buffer) {
            // Reads must follow the exact order and types that encode writes; changing either side
            // alone misaligns every later field.
            String dimensionId = buffer.readUtf();
            int viewerChunkX = buffer.readInt();
            int viewerChunkZ = buffer.readInt();
            int nationCount = buffer.readVarInt();
            // Each list is presized from the count just read off the buffer.
            List<nationterritories> nations = new ArrayList<>(nationCount);
            for (int nationIndex = 0; nationIndex < nationCount; nationIndex++) {
                String nationName = buffer.readUtf();
                String colorName = buffer.readUtf();
                int territoryCount = buffer.readVarInt();
                List<chunkcoordinate> territories = new ArrayList<>(territoryCount);
                for (int territoryIndex = 0; territoryIndex < territoryCount; territoryIndex++) {
                    // Java evaluates arguments left to right, so the first int read is chunkX and
                    // the second chunkZ, matching the write order.
                    territories.add(new chunkcoordinate(buffer.readInt(), buffer.readInt()));
                }
                nations.add(new nationterritories(nationName, colorName, territories));
            }
            return new territorymapsnapshotpayload(dimensionId, viewerChunkX, viewerChunkZ, nations);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, territorymapsnapshotpayload payload) {
            buffer.writeUtf(payload.dimensionId());
            buffer.writeInt(payload.viewerChunkX());
            buffer.writeInt(payload.viewerChunkZ());
            // Counts go out as varints while coordinates are fixed four-byte ints, since
            // coordinates can be negative.
            buffer.writeVarInt(payload.nations().size());
            for (nationterritories nation : payload.nations()) {
                buffer.writeUtf(nation.name());
                buffer.writeUtf(nation.colorName());
                buffer.writeVarInt(nation.territories().size());
                for (chunkcoordinate territory : nation.territories()) {
                    buffer.writeInt(territory.chunkX());
                    buffer.writeInt(territory.chunkZ());
                }
            }
        }
    };

    public static territorymapsnapshotpayload fromPlayer(ServerPlayer player) {
        nationmanager manager = nationmanager.get(player.getServer());
        String dimensionId = player.level().dimension().location().toString();
        // Outside a claim dimension the list is empty, but the dimension id and viewer chunk are
        // still sent.
        List<nationterritories> nations = nationmanager.isClaimDimension(dimensionId)
                ? manager.getAllNations().stream()
                        .map(nation -> new nationterritories(
                                nation.name(),
                                nation.color().commandName(),
                                nation.territories().stream()
                                        .filter(territory -> territory.dimensionId().equals(dimensionId))
                                        .map(territory -> new chunkcoordinate(territory.chunkX(), territory.chunkZ()))
                                        .sorted(Comparator.comparingInt(chunkcoordinate::chunkZ).thenComparingInt(chunkcoordinate::chunkX))
                                        .toList()
                        ))
                        .filter(nation -> !nation.territories().isEmpty())
                        .sorted(Comparator.comparing(nationterritories::name, String.CASE_INSENSITIVE_ORDER))
                        .toList()
                : List.of();
        return new territorymapsnapshotpayload(
                dimensionId,
                player.chunkPosition().x,
                player.chunkPosition().z,
                nations
        );
    }

    public static void sendToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, fromPlayer(player));
    }

    public static void handle(territorymapsnapshotpayload payload, IPayloadContext context) {
        SelkasGeoPolticsClient.openTerritoryMap(payload);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A claimed chunk's coordinates, without the dimension, which the enclosing payload already
     * carries.
     */
    public record chunkcoordinate(int chunkX, int chunkZ) {
    }

    /**
     * One nation's display name, color command name and its claimed chunks in the payload's
     * dimension, in the order fromPlayer sorted them.
     */
    public record nationterritories(String name, String colorName, List<chunkcoordinate> territories) {
    }
}
