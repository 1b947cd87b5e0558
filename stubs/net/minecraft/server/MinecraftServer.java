// Stand-in for the game's MinecraftServer: the three levels, players, commands, game time and the world folder.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final List<String> consoleLines = new ArrayList<>();
    private long gameTime;
    private int nextMapId;
    private int tickCount;

    /** Opens (or creates) the world in the folder: level.dat, each level's blocks; saved data loads when first asked for. */
    public MinecraftServer(Path worldFolder) throws IOException {
        this.worldFolder = worldFolder;
        Files.createDirectories(worldFolder);
        CompoundTag levelData = NbtIo.read(worldFolder.resolve("level.dat"));
        if (levelData != null) {
            gameTime = levelData.getLong("GameTime");
            nextMapId = levelData.getInt("NextMapId");
            if (levelData.get("Ops") instanceof CompoundTag ops) {
                playerList.loadOps(ops);
            }
        }
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            Path folder = dimension == Level.OVERWORLD ? worldFolder
                    : worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
            levels.put(dimension, new ServerLevel(this, dimension, folder));
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** Null for an unknown dimension. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Ticks since this server started (not saved). */
    public int getTickCount() {
        return tickCount;
    }

    /** The world's game time, shared by all levels and saved in level.dat. */
    public long getGameTime() {
        return gameTime;
    }

    public MapId nextMapId() {
        return new MapId(nextMapId++);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    /** What the server console prints. */
    public void sendSystemMessage(Component message) {
        // The game's server logs this; here it is only kept for drainConsole.
        consoleLines.add(message.markup());
    }

    /** Host only: the console lines since the last call. */
    public List<String> drainConsole() {
        List<String> lines = List.copyOf(consoleLines);
        consoleLines.clear();
        return lines;
    }

    /** One server tick: game time advances, every player ticks, then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        gameTime++;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tick();
        }
        // The game also posts ServerTickEvent.Pre before ticking; only Post is posted here.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes level.dat, each level's changed blocks and all dirty saved data. */
    public void saveAll() throws IOException {
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("GameTime", gameTime);
        levelData.putInt("NextMapId", nextMapId);
        levelData.put("Ops", playerList.saveOps());
        NbtIo.write(levelData, worldFolder.resolve("level.dat"));
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }
}
