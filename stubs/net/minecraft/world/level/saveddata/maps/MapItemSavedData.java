// Stand-in for the game's MapItemSavedData: a map's centre, scale, dimension, 128x128 colour bytes and markers.
package net.minecraft.world.level.saveddata.maps;

import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps only the centre, scale, dimension, tracking flag, colours and markers; the game's map data
 * also holds the locked and unlimited-tracking flags, banners and frames, which this stub does not
 * have.
 */
public class MapItemSavedData extends SavedData {
    public static final int SIZE = 128;
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final byte scale;
    private final boolean trackingPosition;
    public final byte[] colors = new byte[SIZE * SIZE];
    private final Map<String, Decoration> decorations = new LinkedHashMap<>();

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.dimension = dimension;
    }

    /** A blank map centred on the given block column (the unlimited-tracking flag has no effect here). */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
        MapItemSavedData data = new MapItemSavedData(Mth.floor(x), Mth.floor(z), scale, trackingPosition, dimension);
        data.setDirty();
        return data;
    }

    public void updateColor(int x, int z, byte color) {
        if (colors[x + z * SIZE] != color) {
            colors[x + z * SIZE] = color;
            setDirty();
        }
    }

    /** Places (or replaces) the marker with this id at the map pixel of the world position. */
    public void addDecoration(MapDecorationType type, LevelAccessor level, String id, double worldX, double worldZ, double rotation, Component name) {
        // Markers keep raw pixel doubles with no edge limit, unlike the game, which packs marker
        // positions into bytes and treats markers beyond the map edge on their own terms.
        double pixelX = SIZE / 2.0 + (worldX - centerX) / (1 << scale);
        double pixelZ = SIZE / 2.0 + (worldZ - centerZ) / (1 << scale);
        decorations.put(id, new Decoration(type, pixelX, pixelZ, (float) rotation, name));
    }

    public void removeDecoration(String id) {
        decorations.remove(id);
    }

    /** A position-tracking map follows its carrier with a marker. */
    public void tickCarriedBy(Player player, ItemStack stack) {
        if (trackingPosition && player.level().dimension().equals(dimension)) {
            addDecoration(MapDecorationTypes.PLAYER, player.level(), player.getGameProfile().getName(), player.getX(), player.getZ(), player.getYRot(), null);
        }
    }

    public Collection<Decoration> getDecorations() {
        return List.copyOf(decorations.values());
    }

    /** A marker at map pixel coordinates (0 to 128 on the map). */
    public record Decoration(MapDecorationType type, double x, double z, float rotation, Component name) {
    }

    public static SavedData.Factory<MapItemSavedData> factory() {
        return new SavedData.Factory<>(() -> {
            throw new IllegalStateException("Map data is only made by createFresh");
        }, MapItemSavedData::load, DataFixTypes.SAVED_DATA_MAP_DATA);
    }

    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MapItemSavedData data = new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"), (byte) tag.getInt("scale"),
                tag.getBoolean("trackingPosition"), ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension"))));
        byte[] saved = Base64.getDecoder().decode(tag.getString("colors"));
        System.arraycopy(saved, 0, data.colors, 0, Math.min(saved.length, data.colors.length));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putInt("scale", scale);
        tag.putBoolean("trackingPosition", trackingPosition);
        // The colours are written as a Base64 string, where the game writes them as a byte array
        // tag.
        tag.putString("colors", Base64.getEncoder().encodeToString(colors));
        return tag;
    }
}
