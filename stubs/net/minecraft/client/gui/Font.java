// Stand-in for the game's Font: a small built-in bitmap font for printable ASCII.
package net.minecraft.client.gui;

public class Font {
    /**
     * Eight rows per glyph for ' ' to '~', one base-32 digit a row, bit 4 the leftmost column.
     * Glyphs are at most 5 px wide and 8 px tall (the 8th row is below the baseline).
     * Drawn for this stand-in; a glyph is as wide as its rightmost set column.
     */
    private static final String GLYPHS = ""
            + "00000000ggggg0g0kk000000aavavaa04fke5u40pq248bj08k8liid0gg00000048ggg840g84448g004lel400044v44000000088g000v0000000000g0122488g0ehjlphe04c4444v0eh168gv0"
            + "eh161he0359hv110vgu11he068guhhe0vh124440ehhehhe0ehhf12c000g000g00080008g248g842000v0v000g84248g0eh124040ehnlngf0ehhvhhh0uhhuhhu0ehggghe0uhhhhhu0vgguggv0"
            + "vgguggg0fggjhhf0hhhvhhh0s88888s011111he0hikokih0ggggggv0hrlhhhh0hpljhhh0ehhhhhe0uhhuggg0ehhhlid0uhhukih0fgge11u0v4444440hhhhhhe0hhhhaa40hhhhlrh0hha4ahh0"
            + "hha44440v1248gv0sgggggs0g8842210s44444s04ah000000000000vg800000000e1fhf0ggmphhu000ehghe011djhhf000ehvge068u8888000fhhf1uggmphhh0g0ggggg0404444k8ggikoki0"
            + "gggggg8000qllhh000uhhhh000ehhhe000uhhugg00fhhf1100mpggg000fge1u088u8886000hhhhf000hhha4000hhlla000ha4ah000hhhf1u00v248v0488g8840ggggggg0g88488g00008l200"
            ;
    private static final int SPACE_ADVANCE = 4;

    /**
     * Every character is measured, where the game's Font skips section-sign formatting codes; here
     * such a sign measures as '?'.
     */
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    /** Horizontal advance of one character: its glyph width plus one pixel of spacing. */
    int advance(char c) {
        int widest = 0;
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 5; column++) {
                if (isSet(c, row, column)) {
                    widest = Math.max(widest, column + 1);
                }
            }
        }
        return widest == 0 ? SPACE_ADVANCE : widest + 1;
    }

    /** Whether the glyph's pixel at row 0-7, column 0-4 is set. */
    boolean isSet(char c, int row, int column) {
        // Characters outside printable ASCII are drawn as '?'.
        int glyph = (c >= ' ' && c <= '~' ? c : '?') - ' ';
        return (Character.digit(GLYPHS.charAt(glyph * 8 + row), 32) & (16 >> column)) != 0;
    }
}
