// Stand-in for the game's MapId: the number of a map's data.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
    /** The saved data name of this map. */
    public String key() {
        return "map_" + id;
    }
}
