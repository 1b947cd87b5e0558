// Stand-in for the game's ChatFormatting: the chat colours and the bold format the mod styles text with.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    /**
     * Lacks BLACK, RESET and the game's other formats.
     */
    DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, BOLD;

    /** Every value but BOLD, the one format, is a colour. */
    public boolean isColor() {
        return this != BOLD;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
