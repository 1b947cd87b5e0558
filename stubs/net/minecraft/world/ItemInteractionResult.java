// Stand-in for the game's ItemInteractionResult: the outcome an item use is cancelled with.
package net.minecraft.world;

public enum ItemInteractionResult {
    /**
     * Only FAIL here; the game's enum also has SUCCESS, CONSUME and others.
     */
    FAIL
}
