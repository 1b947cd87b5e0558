// Stand-in for the game's Registry: ids mapped to registered values and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public Registry(ResourceLocation name) {
        this.name = name;
    }

    /** Registering an id again replaces its value, so a new game can register the same entries again. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        T previous = byId.put(id, value);
        if (previous != null && previous != value) {
            keys.remove(previous);
        }
        keys.put(value, id);
        return value;
    }

    /** Null when nothing is registered under the id. */
    public synchronized T get(ResourceLocation id) {
        return byId.get(id);
    }

    public synchronized ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
