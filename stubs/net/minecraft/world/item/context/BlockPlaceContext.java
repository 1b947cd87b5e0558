// Stand-in for the game's BlockPlaceContext: where a block from this use would go, and whether it fits there.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    /** The clicked block itself when it is replaceable (air), otherwise its neighbour on the clicked face. */
    public BlockPlaceContext(UseOnContext context) {
        super(context);
        BlockPos clicked = context.getClickedPos();
        this.placePos = getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return !getLevel().isOutsideBuildHeight(placePos) && getLevel().getBlockState(placePos).canBeReplaced();
    }
}
