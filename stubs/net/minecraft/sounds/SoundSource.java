// Stand-in for the game's SoundSource: the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only PLAYERS here; the game's enum also has MASTER, MUSIC and others.
     */
    PLAYERS
}
