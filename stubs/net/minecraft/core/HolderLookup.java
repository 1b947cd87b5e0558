// Stand-in for the game's HolderLookup: only the Provider that hands codecs their ops.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    /** The game's registries seen by codecs; here there are none, so the ops are used as they are. */
    interface Provider {
        /**
         * The game wraps these in RegistryOps.
         */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            return ops;
        }
    }
}
