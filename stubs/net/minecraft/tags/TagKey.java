// Stand-in for the game's TagKey: a named group of values, its members bound when first asked.
package net.minecraft.tags;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Supplier<Set<T>> members;
    private Set<T> bound;

    public TagKey(ResourceLocation location, Supplier<Set<T>> members) {
        this.location = location;
        this.members = members;
    }

    public ResourceLocation location() {
        return location;
    }

    public boolean contains(T value) {
        if (bound == null) {
            bound = members.get();
        }
        return bound.contains(value);
    }
}
