// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection; packets become lines the player sees.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private int titleFadeIn = 10;
    private int titleStay = 70;
    private int titleFadeOut = 20;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Title timings are kept for the next titles; a title is shown with them; any other packet by its toString. */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitlesAnimationPacket timings) {
            titleFadeIn = timings.fadeIn();
            titleStay = timings.stay();
            titleFadeOut = timings.fadeOut();
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.show("title " + title.text().markup() + " (fade in " + titleFadeIn + ", stay " + titleStay + ", fade out " + titleFadeOut + " ticks)");
        } else {
            player.show("packet " + packet);
        }
    }
}
