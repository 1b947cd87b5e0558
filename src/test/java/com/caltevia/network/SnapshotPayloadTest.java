package com.caltevia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caltevia.network.territorymapsnapshotpayload.chunkcoordinate;
import com.caltevia.network.territorymapsnapshotpayload.nationterritories;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class SnapshotPayloadTest {
    @Test
    void snapshotSurvivesItsStreamCodec() {
        territorymapsnapshotpayload payload = new territorymapsnapshotpayload("minecraft:overworld", -3, 70000, List.of(
                new nationterritories("Rome of the Seven Hills", "dark_red", List.of(new chunkcoordinate(-1, 2), new chunkcoordinate(300000, -5))),
                new nationterritories("Gaul", "aqua", List.of()),
                new nationterritories("Carthage", "blue", List.of(new chunkcoordinate(4, 4)))));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        territorymapsnapshotpayload.STREAM_CODEC.encode(buffer, payload);
        assertEquals(payload, territorymapsnapshotpayload.STREAM_CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
