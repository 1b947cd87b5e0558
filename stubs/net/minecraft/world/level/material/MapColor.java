// Stand-in for the game's MapColor: the map palette entries the mod uses, their packed shade ids and RGB values.
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * Only the colours listed here fill this table; in the game every colour id of the map palette
     * has an entry.
     */
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor COLOR_MAGENTA = new MapColor(16, 0xB24CD8);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(19, 0x7FCC19);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);
    public static final MapColor COLOR_CYAN = new MapColor(23, 0x4C7F99);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor COLOR_BLUE = new MapColor(25, 0x334CB2);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor LAPIS = new MapColor(32, 0x4A80FF);
    public static final MapColor TERRACOTTA_RED = new MapColor(50, 0x8E3C2E);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    /** A map pixel byte: the colour id times four plus the shade. */
    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id);
    }

    /** 0xRRGGBB of this colour in the given shade. */
    public int calculateRGBColor(Brightness brightness) {
        int red = (col >> 16 & 0xFF) * brightness.modifier / 255;
        int green = (col >> 8 & 0xFF) * brightness.modifier / 255;
        int blue = (col & 0xFF) * brightness.modifier / 255;
        return red << 16 | green << 8 | blue;
    }

    /** 0xAARRGGBB of a map pixel byte; colour 0 (none) and unknown colours are transparent. */
    public static int getColorFromPackedId(int packedId) {
        MapColor color = BY_ID[(packedId & 0xFF) >> 2];
        if (color == null) {
            return 0;
        }
        return 0xFF000000 | color.calculateRGBColor(Brightness.values()[packedId & 3]);
    }

    /** Declared in shade id order (0 to 3). */
    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
