// Stand-in for the game's AbstractBannerBlock: every banner block is one.
package net.minecraft.world.level.block;

public abstract class AbstractBannerBlock extends Block {
    protected AbstractBannerBlock(Properties properties) {
        super(properties);
    }
}
