// Stand-in for the game's ChatFormatting: the chat colours and the bold format the mod styles text with.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    DARK_BLUE(false), DARK_GREEN(false), DARK_AQUA(false), DARK_RED(false), DARK_PURPLE(false),
    GOLD(false), GRAY(false), DARK_GRAY(false), BLUE(false), GREEN(false), AQUA(false), RED(false),
    LIGHT_PURPLE(false), YELLOW(false), WHITE(false), BOLD(true);

    private final boolean format;

    ChatFormatting(boolean format) {
        this.format = format;
    }

    public boolean isColor() {
        return !format;
    }

    public boolean isFormat() {
        return format;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
