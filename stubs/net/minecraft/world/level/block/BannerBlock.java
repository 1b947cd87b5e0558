// Stand-in for the game's BannerBlock: a standing banner of one colour.
package net.minecraft.world.level.block;

public class BannerBlock extends AbstractBannerBlock {
    public BannerBlock(Properties properties) {
        super(properties);
    }
}
