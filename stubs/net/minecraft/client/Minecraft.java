// Stand-in for the game's Minecraft client: the client's player, the open screen, key mappings and input.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final int WINDOW_WIDTH = 854;
    private static final int WINDOW_HEIGHT = 480;
    private static Minecraft instance = new Minecraft();

    public final Font font = new Font();
    /** The key mappings registered in this game (the game keeps them in its options). */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** The client's own player, null until a world is joined. */
    public LocalPlayer player;
    public Screen screen;
    private double mouseX;
    private double mouseY;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: a new game starts with a fresh client; presses left in the old mappings are dropped. */
    public static void reset() {
        instance.keyMappings.forEach(KeyMapping::clearClicks);
        instance = new Minecraft();
    }

    /** Host: the first player to join is the client's own player (singleplayer). */
    public void joinWorld(ServerPlayer serverPlayer) {
        this.player = new LocalPlayer(serverPlayer);
    }

    /** Opens the screen at the window size, replacing any open one; null closes it. */
    public void setScreen(Screen newScreen) {
        // The replaced screen gets no call, where the game calls its removed().
        Screen oldScreen = this.screen;
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
        if (this.player != null && (newScreen != null || oldScreen != null)) {
            this.player.serverPlayer().show("screen: " + (newScreen == null ? "closed" : newScreen.getTitle().getString()));
        }
    }

    /** Host: a key press goes to the open screen, and clicks the key mappings active for it. */
    public void pressKey(int glfwKey) {
        // The player's open chest menu (kept by the server here) is a screen on the game's client:
        // Escape closes it, and in-game keys do not act under it.
        ServerPlayer own = this.player == null ? null : this.player.serverPlayer();
        boolean menuOpen = this.screen == null && own != null && own.containerMenu != null;
        boolean screenOpen = this.screen != null || menuOpen;
        if (this.screen != null) {
            this.screen.keyPressed(glfwKey, 0, 0);
        } else if (menuOpen && glfwKey == GLFW.GLFW_KEY_ESCAPE) {
            own.closeContainer();
        }
        for (KeyMapping keyMapping : this.keyMappings) {
            if (keyMapping.matches(glfwKey, screenOpen)) {
                keyMapping.click();
            }
        }
    }

    public void mouseClicked(double x, double y, int button) {
        moveMouse(x, y);
        if (this.screen != null) {
            this.screen.mouseClicked(x, y, button);
        }
    }

    public void mouseReleased(double x, double y, int button) {
        moveMouse(x, y);
        if (this.screen != null) {
            this.screen.mouseReleased(x, y, button);
        }
    }

    /** Host: the mouse moved to x, y by dx, dy with the button held. */
    public void mouseDragged(double x, double y, int button, double dx, double dy) {
        moveMouse(x, y);
        if (this.screen != null) {
            this.screen.mouseDragged(x, y, button, dx, dy);
        }
    }

    public void mouseScrolled(double x, double y, double scrollY) {
        moveMouse(x, y);
        if (this.screen != null) {
            this.screen.mouseScrolled(x, y, 0.0D, scrollY);
        }
    }

    /**
     * Host: renders the open screen with the last mouse position and writes it as a PNG. There is
     * no world renderer, so what lies under the screen (or the whole frame, with none) is black.
     */
    public void saveScreen(Path png) throws IOException {
        BufferedImage image = new BufferedImage(WINDOW_WIDTH, WINDOW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.fill(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT, 0xFF000000);
        if (this.screen != null) {
            this.screen.render(graphics, (int) Math.floor(this.mouseX), (int) Math.floor(this.mouseY), 0.0F);
        }
        Path parent = png.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        if (!ImageIO.write(image, "png", png.toFile())) {
            throw new IOException("No PNG writer available");
        }
    }

    private void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }
}
