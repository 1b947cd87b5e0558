// Stand-in for the game's DataFixTypes: names the kind of saved data (no data fixing happens here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_MAP_DATA
}
