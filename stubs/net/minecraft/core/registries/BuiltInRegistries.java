// Stand-in for the game's BuiltInRegistries: the block and item registries, filled by Blocks, Items and the mod's DeferredRegisters.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.parse("minecraft:block"));
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.parse("minecraft:item"));

    private BuiltInRegistries() {
    }
}
