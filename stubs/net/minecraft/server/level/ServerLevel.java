// Stand-in for the game's ServerLevel: a flat world (stone below y 64, air above) plus the blocks changed in it, saved in its folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
    public static final int GROUND_TOP = 63;
    /** Chunks within this many chunks of a player in the level are loaded (the server's view distance). */
    public static final int VIEW_DISTANCE_CHUNKS = 10;
    /** Overworld chunks within this many chunks of chunk 0,0 (the spawn area) stay loaded. */
    public static final int SPAWN_CHUNK_RADIUS = 2;
    private static final double PARTICLE_RANGE = 32.0;
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);

    private final MinecraftServer server;
    private final Path folder;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final DimensionDataStorage dataStorage;
    private boolean blocksDirty;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) throws IOException {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        CompoundTag saved = NbtIo.read(folder.resolve("blocks.dat"));
        if (saved != null) {
            for (String key : saved.getAllKeys()) {
                String[] xyz = key.split(",");
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(saved.getString(key)));
                if (block == null || xyz.length != 3) {
                    LOGGER.error("Skipping saved block {} = {} in {}", key, saved.getString(key), dimension.location());
                    continue;
                }
                // Each block comes back in its default state, so any properties a changed block
                // had are lost across a save and load; the game keeps full block states in its
                // chunk data.
                changedBlocks.put(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])), block.defaultBlockState());
            }
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) {
            return changed;
        }
        return pos.getY() >= MIN_Y && pos.getY() <= GROUND_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** False outside the build height. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        // Unlike the game's setBlock, this takes no update flags, updates no neighbours and gives
        // true even when the new state equals the old one.
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        changedBlocks.put(pos, state);
        blocksDirty = true;
        return true;
    }

    /** Loaded: inside the build height, and near a player in this level or in the overworld's spawn area. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(pos);
        if (dimension() == Level.OVERWORLD && Math.max(Math.abs(chunk.x), Math.abs(chunk.z)) <= SPAWN_CHUNK_RADIUS) {
            return true;
        }
        for (ServerPlayer player : players()) {
            ChunkPos playerChunk = player.chunkPosition();
            if (Math.max(Math.abs(playerChunk.x - chunk.x), Math.abs(playerChunk.z - chunk.z)) <= VIEW_DISTANCE_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    /** Sends the particles to the players of this level within 32 blocks; returns how many got them. */
    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        int receivers = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= PARTICLE_RANGE * PARTICLE_RANGE) {
                player.particlesSeen(type.toString(), Math.max(1, count));
                receivers++;
            }
        }
        return receivers;
    }

    @Override
    public MapId getFreeMapId() {
        return server.nextMapId();
    }

    /** Maps are kept in the overworld's data storage, whichever level asks. */
    @Override
    public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set(id.key(), data);
    }

    @Override
    public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(MapItemSavedData.factory(), id.key());
    }

    /**
     * Only the changed blocks are written, to blocks.dat and keyed by x,y,z; the game stores whole
     * chunks in region files.
     */
    public void save() throws IOException {
        if (blocksDirty) {
            CompoundTag tag = new CompoundTag();
            changedBlocks.forEach((pos, state) -> tag.putString(pos.getX() + "," + pos.getY() + "," + pos.getZ(), state.getBlock().toString()));
            Files.createDirectories(folder);
            NbtIo.write(tag, folder.resolve("blocks.dat"));
            blocksDirty = false;
        }
        dataStorage.save();
    }

    @Override
    public String toString() {
        return dimension().location().toString();
    }
}
