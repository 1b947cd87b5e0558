// Stand-in for NeoForge's DeferredHolder: a registry entry made when its registry's RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    protected DeferredHolder(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** Throws until registration has made the entry. */
    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return value;
    }

    /** Makes the entry once (the same object is registered again by later games in this JVM). */
    void register(Registry<R> registry) {
        if (value == null) {
            value = factory.get();
        }
        registry.register(id, value);
    }
}
