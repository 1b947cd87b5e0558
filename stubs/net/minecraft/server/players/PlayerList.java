// Stand-in for the game's PlayerList: the online players, their logins and logouts, and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, String> ops = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Null when no such player is online. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Ignores letter case; null when no such player is online. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * The game's placeNewPlayer also takes the connection, loads the player's saved data and sends
     * the join packets; this one does none of that.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The logout event fires while the player is still listed; then the connection is gone. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.disconnect();
    }

    public void op(GameProfile profile) {
        ops.put(profile.getId(), profile.getName());
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    /**
     * Operators load and save as NBT here; the game keeps them in ops.json, with a permission
     * level for each.
     */
    public void loadOps(CompoundTag tag) {
        for (String id : tag.getAllKeys()) {
            ops.put(UUID.fromString(id), tag.getString(id));
        }
    }

    public CompoundTag saveOps() {
        CompoundTag tag = new CompoundTag();
        ops.forEach((id, name) -> tag.putString(id.toString(), name));
        return tag;
    }
}
