/*
 * Keeps a territory map item painted with nation claims. Each render fills the map's 128x128
 * pixels with a dim gray, paints one pixel per claimed chunk in its nation's map color, places a
 * viewer marker and rewrites the item's lore as a legend of the nations whose claims landed on the
 * map. createTerritoryMap and tickCarriedMap both go through ensureMapData, which creates saved
 * map data centered on the player when the stack has none. While carried, the map ticks on every
 * call but repaints only when selected or in the offhand, and only once every 20 game ticks. In a
 * dimension other than the map's, the marker and legend are cleared instead.
 */
package com.caltevia.nation;

import com.caltevia.SelkasGeoPoltics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class territorymapmanager {
    /**
     * At scale 4 each pixel spans 1 << 4 = 16 blocks, one chunk's width, so one claimed chunk
     * fills exactly one pixel and the map covers 128 chunks on each axis.
     */
    private static final byte MAP_SCALE = 4;
    private static final int MAP_PIXELS = 128;
    private static final int MAP_HALF_PIXELS = MAP_PIXELS / 2;
    private static final int RENDER_INTERVAL_TICKS = 20;
    /**
     * A fixed key lets each render remove the previous viewer marker before adding the new one, so
     * the marker moves instead of piling up.
     */
    private static final String VIEWER_DECORATION_KEY = "caltevia_viewer";
    /**
     * Packed id for unclaimed pixels, laid down across the whole map before any nation color is
     * painted.
     */
    private static final byte UNCLAIMED_COLOR = MapColor.COLOR_LIGHT_GRAY.getPackedId(MapColor.Brightness.LOWEST);

    private territorymapmanager() {
    }

    public static ItemStack createTerritoryMap(ServerPlayer player) {
        ItemStack stack = new ItemStack(SelkasGeoPoltics.TERRITORY_MAP_ITEM.get());
        MapItemSavedData data = ensureMapData(player, stack);
        if (data != null) {
            renderTerritories(player, stack, data);
        }
        return stack;
    }

    public static void tickCarriedMap(ServerPlayer player, ItemStack stack, boolean selected) {
        MapItemSavedData data = ensureMapData(player, stack);
        if (data == null) {
            return;
        }
        // This runs before the hand and interval checks, so the map data keeps tracking its
        // carrier even on calls that do not repaint.
        data.tickCarriedBy(player, stack);
        if (!selected && player.getOffhandItem() != stack) {
            return;
        }
        // Repaints only on game times divisible by 20, for example 40 and 60 but not 41.
        if (player.level().getGameTime() % RENDER_INTERVAL_TICKS != 0L) {
            return;
        }
        renderTerritories(player, stack, data);
    }

    private static MapItemSavedData ensureMapData(ServerPlayer player, ItemStack stack) {
        MapId mapId = stack.get(DataComponents.MAP_ID);
        MapItemSavedData data = MapItem.getSavedData(mapId, player.level());
        if (data != null) {
            return data;
        }

        // The two false flags turn off position tracking and unlimited tracking; the viewer marker
        // is instead placed by hand in renderTerritories.
        MapItemSavedData freshData = MapItemSavedData.createFresh(
                player.getX(),
                player.getZ(),
                MAP_SCALE,
                false,
                false,
                player.level().dimension()
        );
        // The new data is registered under a free id and the id is stamped on the stack, so later
        // calls find the data instead of creating another map.
        MapId freshMapId = player.level().getFreeMapId();
        player.level().setMapData(freshMapId, freshData);
        stack.set(DataComponents.MAP_ID, freshMapId);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Territory Map").withStyle(ChatFormatting.AQUA));
        return freshData;
    }

    private static void renderTerritories(ServerPlayer player, ItemStack stack, MapItemSavedData data) {
        if (!player.level().dimension().equals(data.dimension)) {
            data.removeDecoration(VIEWER_DECORATION_KEY);
            updateLegend(stack, List.of());
            return;
        }

        // Painting starts from a blank gray map on every render, so chunks that were unclaimed
        // since the last render lose their color.
        fillUnclaimedBackground(data);

        nationmanager manager = nationmanager.get(player.level().getServer());
        String dimensionId = player.level().dimension().location().toString();
        Set<UUID> visibleNationIds = new HashSet<>();
        // A nation joins the visible set only if at least one of its claims is in this dimension
        // and falls inside the map's pixel window.
        for (nationmanager.nationdata nation : manager.getAllNations()) {
            byte packedColor = getPackedMapColor(nation.color());
            for (nationmanager.territoryclaim territory : nation.territories()) {
                if (!territory.dimensionId().equals(dimensionId)) {
                    continue;
                }

                int pixelX = territoryToPixelX(data, territory);
                int pixelY = territoryToPixelY(data, territory);
                if (!isInBounds(pixelX, pixelY)) {
                    continue;
                }

                data.updateColor(pixelX, pixelY, packedColor);
                visibleNationIds.add(nation.id());
            }
        }

        data.removeDecoration(VIEWER_DECORATION_KEY);
        data.addDecoration(MapDecorationTypes.PLAYER, player.level(), VIEWER_DECORATION_KEY, player.getX(), player.getZ(), player.getYRot(), null);

        // A second pass over all nations turns the visible ids back into nation records, sorted by
        // name ignoring case, for the legend.
        List<nationmanager.nationdata> visibleNations = manager.getAllNations().stream()
                .filter(nation -> visibleNationIds.contains(nation.id()))
                .sorted(Comparator.comparing(nationmanager.nationdata::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        updateLegend(stack, visibleNations);
    }

    private static void fillUnclaimedBackground(MapItemSavedData data) {
        for (int pixelX = 0; pixelX < MAP_PIXELS; pixelX++) {
            for (int pixelY = 0; pixelY < MAP_PIXELS; pixelY++) {
                data.updateColor(pixelX, pixelY, UNCLAIMED_COLOR);
            }
        }
    }

    /**
     * The legend always opens with the "Legend" and "Unclaimed" lines; an empty list adds a note
     * saying no nations are shown.
     */
    private static void updateLegend(ItemStack stack, List<nationmanager.nationdata> visibleNations) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("Legend").withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Unclaimed").withStyle(ChatFormatting.GRAY));
        if (visibleNations.isEmpty()) {
            lines.add(Component.literal("No claimed nations in this map view").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            for (nationmanager.nationdata nation : visibleNations) {
                lines.add(Component.literal(nation.name()).withStyle(nation.color().formatting()));
            }
        }
        stack.set(DataComponents.LORE, new ItemLore(lines));
    }

    private static int territoryToPixelX(MapItemSavedData data, nationmanager.territoryclaim territory) {
        // Uses the chunk's center block. Example at scale 4 with centerX 0: chunk 3 gives 56, 56 /
        // 16 = 3.5, floor 3, pixel 67; chunk -1 gives -8, -0.5, floor -1, pixel 63. Flooring
        // rather than truncating keeps chunk -1 from landing on pixel 64 next to chunk 0.
        int chunkCenterX = (territory.chunkX() << 4) + 8;
        int scaleFactor = 1 << data.scale;
        return MAP_HALF_PIXELS + Mth.floor((double)(chunkCenterX - data.centerX) / scaleFactor);
    }

    /**
     * Same conversion on the Z axis; the result is the pixel row.
     */
    private static int territoryToPixelY(MapItemSavedData data, nationmanager.territoryclaim territory) {
        int chunkCenterZ = (territory.chunkZ() << 4) + 8;
        int scaleFactor = 1 << data.scale;
        return MAP_HALF_PIXELS + Mth.floor((double)(chunkCenterZ - data.centerZ) / scaleFactor);
    }

    private static boolean isInBounds(int pixelX, int pixelY) {
        return pixelX >= 0 && pixelX < MAP_PIXELS && pixelY >= 0 && pixelY < MAP_PIXELS;
    }

    /**
     * The first switch has no default, so it compiles only while it names every themecolor
     * constant.
     */
    private static byte getPackedMapColor(nationmanager.themecolor color) {
        MapColor mapColor = switch (color) {
            case RED -> MapColor.COLOR_RED;
            case BLUE -> MapColor.COLOR_BLUE;
            case GREEN -> MapColor.COLOR_LIGHT_GREEN;
            case YELLOW -> MapColor.COLOR_YELLOW;
            case GOLD -> MapColor.GOLD;
            case DARK_RED -> MapColor.TERRACOTTA_RED;
            case DARK_BLUE -> MapColor.LAPIS;
            case DARK_GREEN -> MapColor.COLOR_GREEN;
            case AQUA -> MapColor.COLOR_LIGHT_BLUE;
            case DARK_AQUA -> MapColor.COLOR_CYAN;
            case LIGHT_PURPLE -> MapColor.COLOR_MAGENTA;
            case DARK_PURPLE -> MapColor.COLOR_PURPLE;
            case WHITE -> MapColor.SNOW;
            case GRAY -> MapColor.COLOR_GRAY;
        };

        // YELLOW, GOLD and WHITE are drawn at HIGH brightness; every other color, through either
        // the explicit case or the default, is drawn at NORMAL.
        MapColor.Brightness brightness = switch (color) {
            case YELLOW, GOLD, WHITE -> MapColor.Brightness.HIGH;
            case DARK_RED, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_PURPLE, GRAY -> MapColor.Brightness.NORMAL;
            default -> MapColor.Brightness.NORMAL;
        };

        return mapColor.getPackedId(brightness);
    }
}
