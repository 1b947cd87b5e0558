// Stand-in for the game's CreativeModeTab: only names the type of creative tab keys.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
