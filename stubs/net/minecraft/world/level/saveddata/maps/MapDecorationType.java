// Stand-in for the game's MapDecorationType: a kind of map marker, by id.
package net.minecraft.world.level.saveddata.maps;

public record MapDecorationType(String id) {
}
