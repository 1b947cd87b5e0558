// Stand-in for the game's ClickType: the kind of click on a menu slot (a plain left/right pick-up here).
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * The game also has QUICK_MOVE, SWAP, THROW and other click types.
     */
    PICKUP
}
