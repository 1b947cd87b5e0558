// Stand-in for the game's Level: a dimension with its blocks, game time and map data.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:the_end"));
    protected static final int MIN_Y = -64;
    protected static final int MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Uses the overworld's range of -64 to 319 for every dimension, unlike the game, where each
     * dimension has its own height, such as 0 to 255 in the Nether.
     */
    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    /** Null on a client level. */
    public abstract MinecraftServer getServer();

    public abstract long getGameTime();

    @Override
    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean setBlock(BlockPos pos, BlockState state);

    public abstract boolean isLoaded(BlockPos pos);

    public abstract MapId getFreeMapId();

    public abstract void setMapData(MapId id, MapItemSavedData data);

    /** Null when no map has that id. */
    public abstract MapItemSavedData getMapData(MapId id);
}
