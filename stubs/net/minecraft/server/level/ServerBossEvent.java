// Stand-in for the game's ServerBossEvent: a boss bar and the players it is shown to.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    /** The overlay is how the bar is drawn; nothing draws it here. */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            // Shown at once here; the game sends the bar only while it is visible.
            player.bossBarShown(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.bossBarHidden(this);
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) {
            removePlayer(player);
        }
    }
}
