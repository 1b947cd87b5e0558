/*
 * Checks nation behaviour over time and across restarts: the top nation's effects, names kept for
 * offline players, state written to and reloaded from the nations save, a corrupt saved entry
 * skipped with a logged error, the creative tab entries and the territory map's colours. Several
 * tests close the game and then read or rewrite the saved NBT through nationsFile before
 * restarting.
 */
package com.caltevia.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntBinaryOperator;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.junit.jupiter.api.Test;

class WorldTest extends GameTest {
    /**
     * Path of the nations save under the world folder; it is read after close and edited before a
     * restart.
     */
    private Path nationsFile() {
        return world.resolve("data/selkasgeopoltics_nations.dat");
    }

    @Test
    void job19TopNationKeepsStrengthAndHaste() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        game.tick(20);
        // While both nations are tied at 0 points nobody gets the effects; one added point puts
        // Rome on top.
        lacks(seen("Ann"), "effect");
        game.command("console", "nation admin addpoints 1 Rome");
        game.tick(20);
        has(seen("Ann"), "effect gained: Strength I, 60 ticks left", "effect gained: Haste II, 60 ticks left");
        lacks(seen("Cal"), "effect");
        // 41 ticks left after 59 fits the effects being renewed to 60 every 20 ticks, with the
        // last renewal 19 ticks earlier.
        game.tick(59);
        has(game.look("Ann"), "effect: Strength I, 41 ticks left", "effect: Haste II, 41 ticks left");
        game.tick(200);
        // The effects keep being topped up, so 200 ticks later none has ended.
        lacks(seen("Ann"), "effect ended");
    }

    @Test
    void job20NamesAreKeptAndLogoutClearsPlayerState() throws IOException {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome", "Ben");
        // The claim command opens a claim session but claims nothing, so the info still shows 0
        // chunks.
        game.command("Ann", "claim");
        game.leave("Ann");
        String info = "{red}Nation: Rome | Leader: Ann | Members: 2 | Claimed chunks: 0 | Points: 0{/}";
        has(run("Ben", "nation info"), info);
        game.join("Ann");
        has(run("Ann", "claim status"), "{red}You do not have an active claim session.{/}");
        restart("Ben", "Zed");
        has(run("Ben", "nation info"), info);
        game.close();
        // The saved player_names tag must include Zed once the game is closed.
        assertTrue(NbtIo.read(nationsFile()).get("player_names").toString().contains("\"Zed\""));
    }

    @Test
    void job21TheWorldComesBackAfterARestart() throws IOException {
        join("Ann", "Ben", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        claim("Cal", 10, 0, 11, 0);
        claim("Ann", 0, 0);
        assertTrue(game.use("Ann", 8, 63, 8, Direction.UP));
        game.command("Ann", "nation invite Ben");
        game.command("console", "nation admin addpoints 3 Rome");
        war("Ann", "Carthage");
        game.command("Cal", "nation war draw Rome");
        hold("Ann", "selkasgeopoltics:claimer");
        to("Ann", 10, 0);
        // Block x 168 lies in chunk 10, so the claimer is used on Carthage's land during the war.
        assertTrue(game.use("Ann", 168, 63, 8, Direction.UP));
        restart("Ann", "Ben", "Cal");
        // Points, members and chunks survive the restart, and chunk 10 still counts for Carthage.
        has(scoreboard(), "1. {red}Rome{/} - 3 points | Members: 1 | Chunks: 1",
                "2. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 2");
        has(run("Ann", "nation banner request"), "{red}Your nation already has an active banner placed.{/}");
        to("Ann", 10, 0);
        game.tick(1);
        assertTrue(seen("Ann").stream().anyMatch(line -> line.startsWith("bossbar added: \"{red}Rome Claimer")));
        // Cal's draw offer survived the restart, so Ann's answer ends the war at once and the
        // claimer stops on the next tick.
        has(run("Ann", "nation war draw Carthage"), "Draw agreed: {red}Rome{/} and {blue}Carthage{/} ended the war with no territory changes.");
        game.tick(1);
        has(seen("Ann"), "The war ended before the claimer could finish.");
        has(run("Ben", "nation join Rome"), "You joined {red}Rome{/}");
    }

    @Test
    void aBadSavedEntryIsLoggedAndTheRestLoads() throws IOException {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        // Closing first writes both nations to the file that is then edited.
        game.close();
        CompoundTag saved = NbtIo.read(nationsFile());
        ((ListTag) saved.get("nations")).stream().map(CompoundTag.class::cast)
                .filter(nation -> nation.getString("name").equals("Rome")).findFirst().get().putString("id", "not-a-uuid");
        NbtIo.write(saved, nationsFile());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer so the load error can be read, and restored in
        // finally even if restart throws.
        System.setErr(new PrintStream(log, true));
        try {
            restart("Ann", "Cal");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Invalid UUID: not-a-uuid"), log::toString);
        assertEquals(List.of("{gold,bold}Nation Scoreboard{/}", "1. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 0"), scoreboard());
        has(run("Cal", "nation info"), "{blue}Nation: Carthage | Leader: Cal | Members: 1 | Claimed chunks: 0 | Points: 0{/}");
    }

    @Test
    void job22CreativeTabsHoldTheClaimerAndTheMap() {
        assertEquals(List.of("minecraft:building_blocks: selkasgeopoltics:claimer (Claimer)",
                "minecraft:tools_and_utilities: selkasgeopoltics:territory_map (Territory Map)"),
                game.tabs().stream().filter(line -> !line.endsWith("(nothing added)")).toList());
    }

    @Test
    void job23TerritoryMapShowsClaimsInEitherHand() throws IOException {
        join("Ann");
        nation("Ann", "red", "Rome");
        claim("Ann", 0, 0, 2, 1);
        to("Ann", 0, 0);
        game.give("Ann", territorymapmanager.createTerritoryMap(game.player("Ann")));
        game.hold("Ann", 1);
        MapItemSavedData map = game.saveMap("Ann", world.resolve("map.png"));
        // One pixel a chunk (16 blocks) around the map's centre, wherever the host puts that centre.
        IntBinaryOperator pixel = (chunkX, chunkZ) -> 64 + Math.floorDiv(chunkX * 16 + 8 - map.centerX, 16)
                + 128 * (64 + Math.floorDiv(chunkZ * 16 + 8 - map.centerZ, 16));
        byte red = MapColor.COLOR_RED.getPackedId(MapColor.Brightness.NORMAL);
        assertEquals(red, map.colors[pixel.applyAsInt(0, 0)]);
        // Worked for a centre at block (0, 0): chunk (2, 1) gives column 64 + floorDiv(40, 16) =
        // 66 and row 64 + floorDiv(24, 16) = 65, so index 66 + 128 * 65 = 8386.
        assertEquals(red, map.colors[pixel.applyAsInt(2, 1)]);
        // Unclaimed chunk 1, between the claims, shows light grey at the lowest shade.
        assertEquals(MapColor.COLOR_LIGHT_GRAY.getPackedId(MapColor.Brightness.LOWEST), map.colors[pixel.applyAsInt(1, 0)]);
        assertEquals(64 + (8.5 - map.centerX) / 16, map.getDecorations().iterator().next().x());
        assertTrue(game.look("Ann").get(1).endsWith("lore[{gold}Legend{/} / {gray}Unclaimed{/} / {red}Rome{/}]"), game.look("Ann")::toString);
        // With the map moved to the off hand, the new claim at (3, 3) still appears after 20
        // ticks, and the empty main hand shows the map is only in the off hand.
        game.offhand("Ann");
        claim("Ann", 3, 3);
        game.tick(20);
        assertEquals(red, map.colors[pixel.applyAsInt(3, 3)]);
        assertEquals(ItemStack.EMPTY, game.player("Ann").getMainHandItem());
    }
}
