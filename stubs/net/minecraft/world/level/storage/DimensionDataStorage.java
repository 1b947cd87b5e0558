// Stand-in for the game's DimensionDataStorage: saved data by name, one NBT file per name in a data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** Null when the data is neither loaded nor on disk (an unreadable file counts as absent and is logged). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        try {
            CompoundTag tag = NbtIo.read(file(name));
            if (tag == null) {
                return null;
            }
            // The factory's data fix type is ignored and the tag is read as stored, while the game
            // first upgrades a saved tag with its data fixers.
            T data = factory.deserializer().apply(tag, registries);
            cache.put(name, data);
            return data;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not load saved data {}", name, exception);
            return null;
        }
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to its file and marks it clean. */
    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                Files.createDirectories(dataFolder);
                NbtIo.write(entry.getValue().save(new CompoundTag(), registries), file(entry.getKey()));
                entry.getValue().setDirty(false);
            }
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
