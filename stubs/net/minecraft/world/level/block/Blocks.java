// Stand-in for the game's Blocks: air, the stone ground and the banners, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().replaceable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block WHITE_BANNER = banner("white_banner");
    public static final Block ORANGE_BANNER = banner("orange_banner");
    public static final Block MAGENTA_BANNER = banner("magenta_banner");
    public static final Block LIGHT_BLUE_BANNER = banner("light_blue_banner");
    public static final Block YELLOW_BANNER = banner("yellow_banner");
    public static final Block LIME_BANNER = banner("lime_banner");
    public static final Block GRAY_BANNER = banner("gray_banner");
    public static final Block CYAN_BANNER = banner("cyan_banner");
    public static final Block PURPLE_BANNER = banner("purple_banner");
    public static final Block BLUE_BANNER = banner("blue_banner");
    public static final Block GREEN_BANNER = banner("green_banner");
    public static final Block RED_BANNER = banner("red_banner");

    private Blocks() {
    }

    /** Host only: makes sure the blocks are registered. */
    public static void bootstrap() {
    }

    private static Block banner(String name) {
        // Builds each banner with no colour, unlike the game, whose BannerBlock takes its dye
        // colour; nothing here tells banner colours apart but the id.
        return register(name, new BannerBlock(BlockBehaviour.Properties.of()));
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
