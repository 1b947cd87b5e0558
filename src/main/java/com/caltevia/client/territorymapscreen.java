/*
 * Shows the nation territory snapshot carried by the payload as a movable panel with a pannable,
 * zoomable chunk map, a legend and a hover readout. The constructor turns the payload into a
 * lookup from packed chunk key to nation name and colour, plus a name-sorted legend list.
 * centerChunkX, centerChunkZ and zoom (pixels per chunk) form the view state. Mouse handlers
 * change it, and each render reads it through the paired screen-to-chunk and chunk-to-screen
 * helpers. Every map, legend and footer rectangle is derived from panelX, panelY, panelWidth and
 * panelHeight, which init sets before the screen is drawn or takes input.
 */
package com.caltevia.client;

import com.caltevia.nation.nationmanager;
import com.caltevia.network.territorymapsnapshotpayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import org.lwjgl.glfw.GLFW;

public class territorymapscreen extends Screen {
    private static final int PANEL_PADDING = 10;
    private static final int TITLE_HEIGHT = 20;
    private static final int FOOTER_HEIGHT = 30;
    private static final int LEGEND_WIDTH = 150;
    private static final int MIN_PANEL_WIDTH = 360;
    private static final int MIN_PANEL_HEIGHT = 250;
    /**
     * Zoom is the side length of one chunk tile in pixels, so tiles range from 1 to 28 pixels
     * wide.
     */
    private static final float MIN_ZOOM = 1.0F;
    private static final float MAX_ZOOM = 28.0F;
    /**
     * The default of 10 sits just below the grid threshold of 11 in renderMap, so the grid only
     * appears after zooming in.
     */
    private static final float DEFAULT_ZOOM = 10.0F;

    private final territorymapsnapshotpayload payload;
    private final List<legendentry> legendEntries;
    /**
     * Keys come from ChunkPos.asLong, and the same packing is used for lookups in renderFooter. If
     * two nations list the same chunk, put keeps the one that comes later in payload order.
     */
    private final Map<Long, chunkentry> chunksByPosition;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Set once in init, so a later init after a resize keeps a panel the user has dragged instead
     * of re-centring it.
     */
    private boolean panelInitialized;
    private boolean draggingPanel;
    private boolean draggingMap;
    private int panelDragOffsetX;
    private int panelDragOffsetY;
    /**
     * Stored as doubles so sub-chunk pan and zoom offsets add up instead of being rounded away on
     * each drag event.
     */
    private double centerChunkX;
    private double centerChunkZ;
    private float zoom = DEFAULT_ZOOM;

    public territorymapscreen(territorymapsnapshotpayload payload) {
        super(Component.literal("Nation Territory Map"));
        this.payload = payload;
        this.legendEntries = new ArrayList<>();
        this.chunksByPosition = new HashMap<>();
        this.centerChunkX = payload.viewerChunkX();
        this.centerChunkZ = payload.viewerChunkZ();

        for (territorymapsnapshotpayload.nationterritories nation : payload.nations()) {
            int color = colorFor(nation.colorName());
            legendEntries.add(new legendentry(nation.name(), color));
            for (territorymapsnapshotpayload.chunkcoordinate territory : nation.territories()) {
                // Each claimed chunk is keyed by its packed position, so rendering and hover
                // lookups need no search over nations.
                long key = ChunkPos.asLong(territory.chunkX(), territory.chunkZ());
                chunksByPosition.put(key, new chunkentry(nation.name(), color));
            }
        }
        // Sorting is case-insensitive, so the legend order does not depend on payload order. Each
        // nation record adds one entry, so repeated names stay as separate rows.
        legendEntries.sort(Comparator.comparing(legendentry::name, String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    protected void init() {
        // Example on a 400-pixel-wide screen: max(360, 400 - 40) = 360, then min(360, 520) = 360.
        // On a 300-pixel screen the minimum 360 still applies, so the panel is wider than the
        // screen and clampPanelToScreen pins it at x = 0.
        int availableWidth = Math.max(MIN_PANEL_WIDTH, this.width - PANEL_PADDING * 4);
        int availableHeight = Math.max(MIN_PANEL_HEIGHT, this.height - PANEL_PADDING * 4);
        this.panelWidth = Math.min(availableWidth, 520);
        this.panelHeight = Math.min(availableHeight, 360);
        // Centring happens only the first time. Afterwards the stored position is kept and only
        // clamped against the new screen size.
        if (!this.panelInitialized) {
            this.panelX = (this.width - this.panelWidth) / 2;
            this.panelY = (this.height - this.panelHeight) / 2;
            this.panelInitialized = true;
        }
        clampPanelToScreen();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the map is open.
        return false;
    }

    // The screen draws its own dimmed background first in render, so the base background (its blur
    // and menu background), which super.render would draw over the panel, is left out.
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_R) {
            recenterOnPlayer();
            return true;
        }
        // Keys other than R go to Screen's default handling, which covers closing the screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The close box (y from 4 to 16) lies inside the title bar (y from 0 to 20), so it must be
        // tested first or a click on X would start a panel drag.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isInsideCloseButton(mouseX, mouseY)) {
            onClose();
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isInsideTitleBar(mouseX, mouseY)) {
            this.draggingPanel = true;
            // The grab offset is kept so the panel moves with the cursor instead of jumping its
            // corner to the cursor.
            this.panelDragOffsetX = (int) mouseX - this.panelX;
            this.panelDragOffsetY = (int) mouseY - this.panelY;
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isInsideMap(mouseX, mouseY)) {
            this.draggingMap = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing any button ends both drag modes, whichever button started them.
        this.draggingPanel = false;
        this.draggingMap = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggingPanel && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.panelX = (int) mouseX - this.panelDragOffsetX;
            this.panelY = (int) mouseY - this.panelDragOffsetY;
            clampPanelToScreen();
            return true;
        }
        if (this.draggingMap && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Pixel deltas are divided by zoom to get chunks and subtracted so the map follows the
            // cursor. At zoom 10, dragging 25 px right moves the centre 2.5 chunks toward negative
            // X.
            this.centerChunkX -= dragX / this.zoom;
            this.centerChunkZ -= dragY / this.zoom;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInsideMap(mouseX, mouseY) && scrollY != 0.0D) {
            // Keep the chunk under the cursor in place while zooming.
            double chunkBeforeX = chunkXFromScreen(mouseX);
            double chunkBeforeZ = chunkZFromScreen(mouseY);
            // Each scroll notch scales zoom by 1.15 or 0.85 before clamping to the 1 to 28 range.
            float zoomMultiplier = scrollY > 0.0D ? 1.15F : 0.85F;
            this.zoom = Mth.clamp(this.zoom * zoomMultiplier, MIN_ZOOM, MAX_ZOOM);
            double chunkAfterX = chunkXFromScreen(mouseX);
            double chunkAfterZ = chunkZFromScreen(mouseY);
            // Example: the cursor is 50 px right of the map centre, the centre is at chunk 0 and
            // zoom is 10, so the cursor is at chunk 5.0. After zooming to 11.5 the cursor maps to
            // about 4.348, so the centre moves by about 0.652 to bring the cursor back to 5.0.
            this.centerChunkX += chunkBeforeX - chunkAfterX;
            this.centerChunkZ += chunkBeforeZ - chunkAfterZ;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The translucent full-screen dim is drawn here, in place of the empty renderBackground.
        guiGraphics.fill(0, 0, this.width, this.height, 0x8A000000);
        int panelRight = this.panelX + this.panelWidth;
        int panelBottom = this.panelY + this.panelHeight;
        guiGraphics.fill(this.panelX, this.panelY, panelRight, panelBottom, 0xF0191D22);
        guiGraphics.fill(this.panelX, this.panelY, panelRight, this.panelY + TITLE_HEIGHT, 0xF02B3138);
        // Together with the next three fills, this draws a 1 px border: light on the top and left
        // edges, dark on the bottom and right.
        guiGraphics.fill(this.panelX, this.panelY, panelRight, this.panelY + 1, 0xFFD6C38A);
        guiGraphics.fill(this.panelX, panelBottom - 1, panelRight, panelBottom, 0xFF0C0E11);
        guiGraphics.fill(this.panelX, this.panelY, this.panelX + 1, panelBottom, 0xFFD6C38A);
        guiGraphics.fill(panelRight - 1, this.panelY, panelRight, panelBottom, 0xFF0C0E11);

        guiGraphics.drawString(this.font, this.title, this.panelX + PANEL_PADDING, this.panelY + 6, 0xFFF4E3B2, false);
        guiGraphics.drawString(this.font, Component.literal(shortDimensionName(this.payload.dimensionId())), this.panelX + PANEL_PADDING, this.panelY + TITLE_HEIGHT + 1, 0xFF9DA8B5, false);
        // The X glyph starts 12 px from the right edge. Its click box in isInsideCloseButton spans
        // from 20 px to 8 px in from that edge, and from y + 4 to y + 16.
        guiGraphics.drawString(this.font, Component.literal("X"), panelRight - 12, this.panelY + 6, 0xFFE46F6F, false);

        renderMap(guiGraphics, mouseX, mouseY);
        renderLegend(guiGraphics);
        renderFooter(guiGraphics, mouseX, mouseY);
        // super.render is called last, so anything it draws lands on top of the panel.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderMap(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int mapX = getMapX();
        int mapY = getMapY();
        int mapRight = mapX + getMapWidth();
        int mapBottom = mapY + getMapHeight();
        // Chunks with no map entry keep this background colour.
        guiGraphics.fill(mapX, mapY, mapRight, mapBottom, 0xFF4D535C);
        if (this.zoom >= 11.0F) {
            renderChunkGrid(guiGraphics, mapX, mapY, mapRight, mapBottom);
        }
        double mapCenterX = mapX + getMapWidth() / 2.0D;
        double mapCenterY = mapY + getMapHeight() / 2.0D;
        // Integer chunk coordinates mark tile centres, so each tile spans half the zoom on each
        // side of its point.
        double halfTile = this.zoom / 2.0D;

        // Every claimed chunk is visited each frame, so the cost grows with the number of claims,
        // not with the visible area.
        for (Map.Entry<Long, chunkentry> entry : this.chunksByPosition.entrySet()) {
            int chunkX = ChunkPos.getX(entry.getKey());
            int chunkZ = ChunkPos.getZ(entry.getKey());
            double screenCenterX = mapCenterX + (chunkX - this.centerChunkX) * this.zoom;
            double screenCenterY = mapCenterY + (chunkZ - this.centerChunkZ) * this.zoom;
            // Flooring the near edges and ceiling the far edges covers fractional positions, so
            // neighbouring tiles may overlap by a pixel but never leave gaps.
            int left = Mth.floor(screenCenterX - halfTile);
            int top = Mth.floor(screenCenterY - halfTile);
            int right = Mth.ceil(screenCenterX + halfTile);
            int bottom = Mth.ceil(screenCenterY + halfTile);
            // Tiles wholly outside the map are skipped. The rest are clipped to the map rectangle
            // by the min and max in the fill.
            if (right <= mapX || left >= mapRight || bottom <= mapY || top >= mapBottom) {
                continue;
            }
            guiGraphics.fill(Math.max(left, mapX), Math.max(top, mapY), Math.min(right, mapRight), Math.min(bottom, mapBottom), entry.getValue().color());
        }

        // The outline and player marker are drawn after the tiles so they sit on top of them.
        renderHoveredChunkOutline(guiGraphics, mouseX, mouseY, mapX, mapY, mapRight, mapBottom);
        renderPlayerMarker(guiGraphics, mapCenterX, mapCenterY, mapX, mapY, mapRight, mapBottom);
    }

    private void renderChunkGrid(GuiGraphics guiGraphics, int mapX, int mapY, int mapRight, int mapBottom) {
        double visibleLeft = chunkXFromScreen(mapX);
        double visibleRight = chunkXFromScreen(mapRight);
        double visibleTop = chunkZFromScreen(mapY);
        double visibleBottom = chunkZFromScreen(mapBottom);
        // Floor and ceil widen the range by up to one chunk on each side. Lines that land outside
        // the map are dropped in the loops.
        int startChunkX = Mth.floor(Math.min(visibleLeft, visibleRight));
        int endChunkX = Mth.ceil(Math.max(visibleLeft, visibleRight));
        int startChunkZ = Mth.floor(Math.min(visibleTop, visibleBottom));
        int endChunkZ = Mth.ceil(Math.max(visibleTop, visibleBottom));
        // Low-alpha black lets territory colours show through the grid.
        int gridColor = 0x25000000;

        for (int chunkX = startChunkX; chunkX <= endChunkX; chunkX++) {
            // Each line is placed half a tile before the chunk's centre, which is its left border
            // and the right border of its neighbour.
            int lineX = Mth.floor(screenXForChunk(chunkX) - this.zoom / 2.0D);
            if (lineX < mapX || lineX >= mapRight) {
                continue;
            }
            guiGraphics.fill(lineX, mapY, lineX + 1, mapBottom, gridColor);
        }

        for (int chunkZ = startChunkZ; chunkZ <= endChunkZ; chunkZ++) {
            int lineY = Mth.floor(screenYForChunk(chunkZ) - this.zoom / 2.0D);
            if (lineY < mapY || lineY >= mapBottom) {
                continue;
            }
            guiGraphics.fill(mapX, lineY, mapRight, lineY + 1, gridColor);
        }
    }

    private void renderHoveredChunkOutline(GuiGraphics guiGraphics, int mouseX, int mouseY, int mapX, int mapY, int mapRight, int mapBottom) {
        if (!isInsideMap(mouseX, mouseY)) {
            return;
        }

        // The hovered chunk is computed with the same rounding as the footer, so the outline and
        // the readout always agree.
        int hoveredChunkX = hoveredChunkX(mouseX);
        int hoveredChunkZ = hoveredChunkZ(mouseY);
        int left = Mth.floor(screenXForChunk(hoveredChunkX) - this.zoom / 2.0D);
        int top = Mth.floor(screenYForChunk(hoveredChunkZ) - this.zoom / 2.0D);
        int right = Mth.ceil(screenXForChunk(hoveredChunkX) + this.zoom / 2.0D);
        int bottom = Mth.ceil(screenYForChunk(hoveredChunkZ) + this.zoom / 2.0D);
        // This cull only matters when the hovered tile pokes past the map edge, since the mouse is
        // already inside the map.
        if (right <= mapX || left >= mapRight || bottom <= mapY || top >= mapBottom) {
            return;
        }

        int drawLeft = Math.max(left, mapX);
        int drawTop = Math.max(top, mapY);
        int drawRight = Math.min(right, mapRight);
        int drawBottom = Math.min(bottom, mapBottom);
        int outlineColor = 0xFFF8F4D8;
        guiGraphics.fill(drawLeft, drawTop, drawRight, drawTop + 1, outlineColor);
        guiGraphics.fill(drawLeft, drawBottom - 1, drawRight, drawBottom, outlineColor);
        guiGraphics.fill(drawLeft, drawTop, drawLeft + 1, drawBottom, outlineColor);
        guiGraphics.fill(drawRight - 1, drawTop, drawRight, drawBottom, outlineColor);
    }

    private void renderPlayerMarker(GuiGraphics guiGraphics, double mapCenterX, double mapCenterY, int mapX, int mapY, int mapRight, int mapBottom) {
        Minecraft minecraft = Minecraft.getInstance();
        // The marker is drawn only when the player's current dimension id string equals the
        // snapshot's dimension, because the chunk coordinates belong to that dimension.
        if (minecraft.player == null || !minecraft.player.level().dimension().location().toString().equals(this.payload.dimensionId())) {
            return;
        }
        // The live player chunk is used, not the payload's viewer chunk, so the marker follows the
        // player while the screen is open.
        int playerChunkX = minecraft.player.chunkPosition().x;
        int playerChunkZ = minecraft.player.chunkPosition().z;
        // The marker is placed at the tile centre, using the same mapping as the tiles.
        int markerX = Mth.floor(mapCenterX + (playerChunkX - this.centerChunkX) * this.zoom);
        int markerY = Mth.floor(mapCenterY + (playerChunkZ - this.centerChunkZ) * this.zoom);
        if (markerX < mapX || markerX >= mapRight || markerY < mapY || markerY >= mapBottom) {
            return;
        }

        // A 5×5 white square with a 3×3 dark square on top leaves a 1 px white ring.
        guiGraphics.fill(markerX - 2, markerY - 2, markerX + 3, markerY + 3, 0xFFFFFFFF);
        guiGraphics.fill(markerX - 1, markerY - 1, markerX + 2, markerY + 2, 0xFF111111);
    }

    private void renderLegend(GuiGraphics guiGraphics) {
        int legendX = getLegendX();
        int legendY = this.panelY + TITLE_HEIGHT + PANEL_PADDING;
        int legendBottom = this.panelY + this.panelHeight - FOOTER_HEIGHT;
        guiGraphics.drawString(this.font, Component.literal("Legend"), legendX, legendY, 0xFFF4E3B2, false);
        legendY += 14;
        // This fixed swatch always takes the first row under the heading and is not counted in the
        // legend entries.
        guiGraphics.fill(legendX, legendY + 2, legendX + 9, legendY + 11, 0xFF7C8795);
        guiGraphics.drawString(this.font, Component.literal("Unclaimed"), legendX + 14, legendY, 0xFFD3D8DF, false);
        legendY += 16;

        // Rows are 12 px tall. When not all entries fit, the last row is kept for the "+N more"
        // line. The count is clamped at 0 for panels too short to fit any rows.
        int legendRows = (legendBottom - legendY) / 12;
        // Example: 100 px of space gives 8 rows. With 10 entries, 7 are shown and "+3 more" fills
        // the last row. With 5 entries, all 5 are shown and no extra line is drawn.
        int maxVisibleEntries = Math.max(0, this.legendEntries.size() > legendRows ? legendRows - 1 : legendRows);
        for (int index = 0; index < this.legendEntries.size() && index < maxVisibleEntries; index++) {
            legendentry entry = this.legendEntries.get(index);
            int entryY = legendY + index * 12;
            guiGraphics.fill(legendX, entryY + 2, legendX + 9, entryY + 11, entry.color());
            // The name text uses the nation colour, like its swatch.
            guiGraphics.drawString(this.font, Component.literal(trimLegendName(entry.name())), legendX + 14, entryY, entry.color(), false);
        }

        // When entries are hidden, the "+N more" line is drawn at legendBottom - 12, in the row
        // kept for it.
        if (this.legendEntries.size() > maxVisibleEntries) {
            int hiddenCount = this.legendEntries.size() - maxVisibleEntries;
            guiGraphics.drawString(this.font, Component.literal("+" + hiddenCount + " more"), legendX, legendBottom - 12, 0xFF9DA8B5, false);
        }
    }

    private void renderFooter(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The footer holds two 12 px lines, the hover readout and the controls hint, starting 2 px
        // into the footer band.
        int footerY = this.panelY + this.panelHeight - FOOTER_HEIGHT + 2;
        String hoverText = "Hover: Unclaimed";
        if (isInsideMap(mouseX, mouseY)) {
            int hoveredChunkX = hoveredChunkX(mouseX);
            int hoveredChunkZ = hoveredChunkZ(mouseY);
            // A chunk with no map entry is reported as unclaimed.
            chunkentry hoveredChunk = this.chunksByPosition.get(ChunkPos.asLong(hoveredChunkX, hoveredChunkZ));
            hoverText = "Hover: " + (hoveredChunk == null ? "Unclaimed" : hoveredChunk.nationName()) + " (" + hoveredChunkX + ", " + hoveredChunkZ + ")";
        }
        guiGraphics.drawString(this.font, Component.literal(hoverText), this.panelX + PANEL_PADDING, footerY, 0xFFD3D8DF, false);
        guiGraphics.drawString(this.font, Component.literal("Drag map to pan | Scroll to zoom | Drag title to move | R to recenter"), this.panelX + PANEL_PADDING, footerY + 12, 0xFF9DA8B5, false);
    }

    private void recenterOnPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // Recentring lands on a whole chunk, dropping any fractional pan offset.
        this.centerChunkX = minecraft.player.chunkPosition().x;
        this.centerChunkZ = minecraft.player.chunkPosition().z;
    }

    private void clampPanelToScreen() {
        // The max with 0 keeps the upper bound valid when the panel is larger than the screen,
        // which pins the panel at 0.
        this.panelX = Mth.clamp(this.panelX, 0, Math.max(0, this.width - this.panelWidth));
        this.panelY = Mth.clamp(this.panelY, 0, Math.max(0, this.height - this.panelHeight));
    }

    private int getMapX() {
        return this.panelX + PANEL_PADDING;
    }

    private int getMapY() {
        return this.panelY + TITLE_HEIGHT + PANEL_PADDING;
    }

    private int getMapWidth() {
        // Three paddings: left of the map, between the map and the legend, and right of the
        // legend. For a 520 px panel: 520 - 150 - 30 = 340.
        return this.panelWidth - LEGEND_WIDTH - PANEL_PADDING * 3;
    }

    private int getMapHeight() {
        // For a 360 px panel: 360 - 20 - 30 - 20 = 290.
        return this.panelHeight - TITLE_HEIGHT - FOOTER_HEIGHT - PANEL_PADDING * 2;
    }

    private int getLegendX() {
        return getMapX() + getMapWidth() + PANEL_PADDING;
    }

    private boolean isInsideTitleBar(double mouseX, double mouseY) {
        // The upper bounds are exclusive, matching how fill treats its right and bottom edges.
        return mouseX >= this.panelX && mouseX < this.panelX + this.panelWidth && mouseY >= this.panelY && mouseY < this.panelY + TITLE_HEIGHT;
    }

    private boolean isInsideMap(double mouseX, double mouseY) {
        return mouseX >= getMapX() && mouseX < getMapX() + getMapWidth() && mouseY >= getMapY() && mouseY < getMapY() + getMapHeight();
    }

    private boolean isInsideCloseButton(double mouseX, double mouseY) {
        int closeX = this.panelX + this.panelWidth - 20;
        return mouseX >= closeX && mouseX < closeX + 12 && mouseY >= this.panelY + 4 && mouseY < this.panelY + 16;
    }

    private double chunkXFromScreen(double mouseX) {
        double mapCenterX = getMapX() + getMapWidth() / 2.0D;
        // This is the inverse of screenXForChunk. It returns fractional chunk coordinates, where
        // whole numbers are tile centres.
        return this.centerChunkX + ((mouseX - mapCenterX) / this.zoom);
    }

    private double chunkZFromScreen(double mouseY) {
        double mapCenterY = getMapY() + getMapHeight() / 2.0D;
        return this.centerChunkZ + ((mouseY - mapCenterY) / this.zoom);
    }

    private int hoveredChunkX(double mouseX) {
        // Adding 0.5 before flooring rounds to the nearest tile centre, so 2.6 gives 3 and 2.4
        // gives 2.
        return Mth.floor(chunkXFromScreen(mouseX) + 0.5D);
    }

    private int hoveredChunkZ(double mouseY) {
        return Mth.floor(chunkZFromScreen(mouseY) + 0.5D);
    }

    private double screenXForChunk(int chunkX) {
        return getMapX() + getMapWidth() / 2.0D + (chunkX - this.centerChunkX) * this.zoom;
    }

    private double screenYForChunk(int chunkZ) {
        return getMapY() + getMapHeight() / 2.0D + (chunkZ - this.centerChunkZ) * this.zoom;
    }

    private static String trimLegendName(String name) {
        // A name of 18 characters or fewer is kept as is. A longer name becomes its first 17
        // characters plus "...", 20 characters in all.
        return name.length() <= 18 ? name : name.substring(0, 17) + "...";
    }

    private static String shortDimensionName(String dimensionId) {
        // The namespace before the first colon is removed and underscores become spaces, so
        // "minecraft:the_nether" shows as "the nether". An id with no colon is used whole.
        int separatorIndex = dimensionId.indexOf(':');
        String raw = separatorIndex >= 0 ? dimensionId.substring(separatorIndex + 1) : dimensionId;
        return raw.replace('_', ' ');
    }

    private static int colorFor(String colorName) {
        // A colour name that fromCommandName does not recognise falls back to GRAY.
        return switch (nationmanager.themecolor.fromCommandName(colorName).orElse(nationmanager.themecolor.GRAY)) {
            case RED -> 0xFFC34D4D;
            case BLUE -> 0xFF4C74D9;
            case GREEN -> 0xFF53B86C;
            case YELLOW -> 0xFFE0C35A;
            case GOLD -> 0xFFDE983A;
            case DARK_RED -> 0xFF812D2D;
            case DARK_BLUE -> 0xFF2B4A87;
            case DARK_GREEN -> 0xFF2E6F3D;
            case AQUA -> 0xFF50C6D3;
            case DARK_AQUA -> 0xFF2E8E9B;
            case LIGHT_PURPLE -> 0xFFD27BDA;
            case DARK_PURPLE -> 0xFF7A3A9C;
            case WHITE -> 0xFFE9ECEF;
            case GRAY -> 0xFF8B95A2;
        };
    }

    private record legendentry(String name, int color) {
    }

    private record chunkentry(String nationName, int color) {
    }
}
