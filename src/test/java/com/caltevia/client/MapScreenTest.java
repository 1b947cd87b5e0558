/*
 * Drives the map screen of a running game and checks its pixels. romeClaimsChunk2And1 sets up one
 * claimed chunk with Ann standing in chunk 0,0. screen saves the rendered frame to a PNG in the
 * world folder and reads it back, and assertText compares rendered text pixel by pixel. The
 * coordinates follow the layout in the class comment, so moving the panel or changing the scale
 * means reworking them.
 */
package com.caltevia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.caltevia.GameTest;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/**
 * The 854x480 window holds a 520x360 panel at 167,60; its map is 340x290 at 177,90, centred on 347,235, at 10 px per
 * chunk around the viewer's chunk. Rome claims chunk 2,1, so its tile starts centred on 367,245.
 */
class MapScreenTest extends GameTest {
    private static final int RED = 0xFFC34D4D;
    private static final int MAP = 0xFF4D535C;
    private static final int OUTLINE = 0xFFF8F4D8;
    private static final int HOVER_TEXT = 0xFFD3D8DF;

    private void romeClaimsChunk2And1() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        claim("Ann", 2, 1);
        // Returning Ann to chunk 0,0 puts her chunk at the map centre 347,235, so chunk 2,1 sits
        // 20 px right and 10 px down.
        to("Ann", 0, 0);
    }

    private BufferedImage screen() throws IOException {
        Path png = world.resolve("screen.png");
        game.saveScreen(png);
        return ImageIO.read(png.toFile());
    }

    /** The text, all eight rows of it, is exactly where it is drawn, and nothing else of that colour is drawn over it. */
    private static void assertText(BufferedImage image, String text, int x, int y) {
        assertText(image, text, HOVER_TEXT, x, y);
    }

    /**
     * Renders the text alone into an image as wide as the text and 8 rows high, in the same font
     * and colour. For each pixel of that box, the screen must have the colour exactly where the
     * rendered copy does, so a stray pixel of that colour fails as well as a missing one.
     */
    private static void assertText(BufferedImage image, String text, int color, int x, int y) {
        Font font = Minecraft.getInstance().font;
        BufferedImage expected = new BufferedImage(font.width(text), 8, BufferedImage.TYPE_INT_ARGB);
        new GuiGraphics(expected).drawString(font, Component.literal(text), 0, 0, color, false);
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < expected.getWidth(); column++) {
                assertEquals(expected.getRGB(column, row) == color, image.getRGB(x + column, y + row) == color, text);
            }
        }
    }

    @Test
    void job8MapCommandSendsTheSnapshotToTheScreen() throws IOException {
        romeClaimsChunk2And1();
        has(run("Ann", "nation map"), "screen: Nation Territory Map", "Opened the territory map. Drag to pan and scroll to zoom.");
        has(run("Ben", "nation map"), "packet custom payload selkasgeopoltics:territory_map_snapshot");
        BufferedImage screen = screen();
        // 357,245 is the tile one chunk left (chunk 1,1) and 367,235 the one above (chunk 2,0),
        // both unclaimed.
        assertEquals(RED, screen.getRGB(367, 245));
        assertEquals(MAP, screen.getRGB(357, 245));
        assertEquals(MAP, screen.getRGB(367, 235));
    }

    @Test
    void job24KeyMOpensTheMapAndXClosesIt() throws IOException {
        romeClaimsChunk2And1();
        game.key(Main.keyCode("M"));
        has(seen("Ann"), "screen: Nation Territory Map");
        BufferedImage screen = screen();
        assertEquals(RED, screen.getRGB(363, 241));
        assertEquals(RED, screen.getRGB(530, 125));
        assertEquals(0xFFFFFFFF, screen.getRGB(345, 233));
        assertEquals(0xFF111111, screen.getRGB(347, 235));
        // The hover line sits 12 px below the map's bottom edge at 380, aligned with its left edge
        // 177; the help line is 12 px lower.
        assertText(screen, "Hover: Unclaimed", 177, 392);
        assertText(screen, "Drag map to pan | Scroll to zoom | Drag title to move | R to recenter", 0xFF9DA8B5, 177, 404);
        // 670,70 lies 17 px inside the panel's right edge at 687 and 10 px below its top at 60.
        game.mousePress(670, 70, 0);
        has(seen("Ann"), "screen: closed");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void dragPansScrollZoomsAboutTheCursorAndHoverFollows() throws IOException {
        romeClaimsChunk2And1();
        game.key(Main.keyCode("M"));
        game.mousePress(300, 200, 0);
        // Dragging by 30,20 moves the map origin to 377,255 and Rome's tile centre to 397,265. The
        // cursor at 330,220 then falls in chunk -5,-3, since (330-377+5)/10 floors to -5 and
        // (220-255+5)/10 gives -3.
        game.mouseDrag(330, 220, 30, 20, 0);
        game.mouseRelease(330, 220, 0);
        BufferedImage screen = screen();
        assertEquals(RED, screen.getRGB(397, 265));
        assertEquals(MAP, screen.getRGB(367, 245));
        assertEquals(OUTLINE, screen.getRGB(322, 225));
        assertText(screen, "Hover: Unclaimed (-5, -3)", 177, 392);
        // Zooming in at 394,263 keeps that point on Rome's tile while the tile grows, so 402,265
        // turns red and 391,265 and 402,271 land on its outline.
        game.mouseScroll(394, 263, 1);
        screen = screen();
        assertEquals(RED, screen.getRGB(394, 263));
        assertEquals(RED, screen.getRGB(402, 265));
        assertEquals(OUTLINE, screen.getRGB(391, 265));
        assertEquals(OUTLINE, screen.getRGB(402, 271));
        assertText(screen, "Hover: Rome (2, 1)", 177, 392);
        // 200,70 is on the title strip, so this drag moves the whole panel by 50,30, and the tile
        // point 391,265 follows to 441,295.
        game.mousePress(200, 70, 0);
        game.mouseDrag(250, 100, 50, 30, 0);
        screen = screen();
        assertEquals(RED, screen.getRGB(441, 295));
        assertEquals(MAP, screen.getRGB(391, 265));
        to("Ann", 2, 1);
        // With Ann now in chunk 2,1, R recentres on her chunk; the centre has moved with the panel
        // to 397,265 and shows the same pixel value as the centre in the key M test.
        game.key(Main.keyCode("R"));
        screen = screen();
        assertEquals(RED, screen.getRGB(401, 265));
        assertEquals(0xFF111111, screen.getRGB(397, 265));
    }
}
