// Stand-in for the game's MapDecorationTypes: the player marker the territory map draws.
package net.minecraft.world.level.saveddata.maps;

public final class MapDecorationTypes {
    public static final MapDecorationType PLAYER = new MapDecorationType("minecraft:player");

    private MapDecorationTypes() {
    }
}
