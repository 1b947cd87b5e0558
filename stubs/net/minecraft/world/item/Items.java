// Stand-in for the game's Items: the items the mod names and the pickaxes, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Items that are blocks in the game, such as emerald_block, oak_sign, player_head, red_bed and the
 * glass pane, are plain Item here rather than BlockItem, so a BlockItem check on them is false,
 * unlike the game.
 */
public final class Items {
    /**
     * A plain BlockItem here, where the game uses BannerItem.
     */
    public static final Item WHITE_BANNER = block(Blocks.WHITE_BANNER, 16);
    public static final Item ORANGE_BANNER = block(Blocks.ORANGE_BANNER, 16);
    public static final Item MAGENTA_BANNER = block(Blocks.MAGENTA_BANNER, 16);
    public static final Item LIGHT_BLUE_BANNER = block(Blocks.LIGHT_BLUE_BANNER, 16);
    public static final Item YELLOW_BANNER = block(Blocks.YELLOW_BANNER, 16);
    public static final Item LIME_BANNER = block(Blocks.LIME_BANNER, 16);
    public static final Item GRAY_BANNER = block(Blocks.GRAY_BANNER, 16);
    public static final Item CYAN_BANNER = block(Blocks.CYAN_BANNER, 16);
    public static final Item PURPLE_BANNER = block(Blocks.PURPLE_BANNER, 16);
    public static final Item BLUE_BANNER = block(Blocks.BLUE_BANNER, 16);
    public static final Item GREEN_BANNER = block(Blocks.GREEN_BANNER, 16);
    public static final Item RED_BANNER = block(Blocks.RED_BANNER, 16);
    /**
     * Plain Item here, unlike the game, where each dye is a DyeItem.
     */
    public static final Item WHITE_DYE = item("white_dye", 64);
    public static final Item ORANGE_DYE = item("orange_dye", 64);
    public static final Item MAGENTA_DYE = item("magenta_dye", 64);
    public static final Item LIGHT_BLUE_DYE = item("light_blue_dye", 64);
    public static final Item YELLOW_DYE = item("yellow_dye", 64);
    public static final Item LIME_DYE = item("lime_dye", 64);
    public static final Item GRAY_DYE = item("gray_dye", 64);
    public static final Item CYAN_DYE = item("cyan_dye", 64);
    public static final Item PURPLE_DYE = item("purple_dye", 64);
    public static final Item BLUE_DYE = item("blue_dye", 64);
    public static final Item GREEN_DYE = item("green_dye", 64);
    public static final Item RED_DYE = item("red_dye", 64);
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe", 1);
    public static final Item STONE_PICKAXE = item("stone_pickaxe", 1);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item GOLDEN_PICKAXE = item("golden_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item NETHERITE_PICKAXE = item("netherite_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item MAP = item("map", 64);
    public static final Item PAPER = item("paper", 64);
    public static final Item ARROW = item("arrow", 64);
    public static final Item ENDER_PEARL = item("ender_pearl", 16);
    public static final Item BARRIER = item("barrier", 64);
    public static final Item OAK_SIGN = item("oak_sign", 16);
    public static final Item PLAYER_HEAD = item("player_head", 64);
    public static final Item RED_BED = item("red_bed", 1);
    public static final Item EMERALD_BLOCK = item("emerald_block", 64);
    public static final Item GRAY_STAINED_GLASS_PANE = item("gray_stained_glass_pane", 64);

    private Items() {
    }

    /** Host only: makes sure the items are registered. */
    public static void bootstrap() {
    }

    private static Item item(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static Item block(Block block, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties().stacksTo(maxStackSize)));
    }
}
