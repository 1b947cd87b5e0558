// Stand-in for the game's GuiGraphics: paints fills and text into an image, the renderer's only stand-in.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final BufferedImage target;

    /** Host: paints into the given ARGB image (the screen, one image pixel per GUI pixel). */
    public GuiGraphics(BufferedImage target) {
        this.target = target;
    }

    /** Fills the rectangle [x1, x2) x [y1, y2) with an ARGB colour, blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.max(0, Math.min(x1, x2));
        int right = Math.min(target.getWidth(), Math.max(x1, x2));
        int top = Math.max(0, Math.min(y1, y2));
        int bottom = Math.min(target.getHeight(), Math.max(y1, y2));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                blend(x, y, color);
            }
        }
    }

    /** Draws the text with its top left corner at x, y; returns the x after the last character. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String string = text.getString();
        if (dropShadow) {
            // The shadow is the colour at a quarter brightness, one pixel down and right.
            drawText(font, string, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        }
        // The game's Font draws a colour whose top six alpha bits are clear as opaque, but here
        // such text blends in invisibly.
        return drawText(font, string, x, y, color);
    }

    private int drawText(Font font, String string, int x, int y, int color) {
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 5; column++) {
                    if (font.isSet(c, row, column)) {
                        fill(x + column, y + row, x + column + 1, y + row + 1, color);
                    }
                }
            }
            x += font.advance(c);
        }
        return x;
    }

    private void blend(int x, int y, int color) {
        int alpha = color >>> 24;
        if (alpha == 255) {
            target.setRGB(x, y, color);
            return;
        }
        // Source over destination, per channel, for a translucent colour.
        int under = target.getRGB(x, y);
        int underAlpha = under >>> 24;
        int outAlpha = alpha + underAlpha * (255 - alpha) / 255;
        if (outAlpha == 0) {
            return;
        }
        int out = outAlpha << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int src = (color >> shift) & 0xFF;
            int dst = (under >> shift) & 0xFF;
            int channel = (src * alpha + dst * underAlpha * (255 - alpha) / 255) / outAlpha;
            out |= channel << shift;
        }
        target.setRGB(x, y, out);
    }
}
