/*
 * Tests the claimer block placed during a war. placeClaimer gives a claimer, selects it and uses
 * it on the ground in the middle of a chunk. The claimer then counts down and, if it survives,
 * takes nearby enemy chunks. Placed near an enemy banner, it runs a longer, wider siege that wins
 * the war.
 */
package com.caltevia.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import java.util.List;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class ClaimerTest extends GameTest {
    /** Gives a claimer, holds it and uses it on the ground in the middle of the chunk. */
    private boolean placeClaimer(String who, int chunkX, int chunkZ) {
        hold(who, "selkasgeopoltics:claimer");
        to(who, chunkX, chunkZ);
        // The claimer ends up one block above the ground at y 64, which is why the chunk 10,0
        // claimer is broken at 168,64,8.
        return game.use(who, chunkX * 16 + 8, 63, chunkZ * 16 + 8, Direction.UP);
    }

    @Test
    void job18ClaimerTakesNearbyEnemyChunks() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        claim("Cal", 10, 0, 12, 1, 13, 0);
        war("Ann", "Carthage");
        assertTrue(placeClaimer("Ann", 10, 0));
        has(seen("Ann"), "Claimer placed. It will claim nearby chunks in 5 minutes if it survives.");
        // Five ticks in, the boss bar already reads 04:59 of the 5-minute timer.
        game.tick(5);
        List<String> lines = seen("Ann");
        has(lines, "bossbar added: \"{red}Rome Claimer - 04:59{/}\" red 100%", "particles: 43 minecraft:end_rod");
        // 5 plus 5994 ticks is one short of 6000, which is 5 minutes at 20 ticks a second, so the
        // claim lands only on the next tick.
        game.tick(5994);
        lacks(seen("Ann"), "Claimer finished");
        game.tick(1);
        has(seen("Ann"), "This area has been claimed for {red}Rome{/}.", "Claimer finished for {red}Rome{/}. Enemy chunks taken from Carthage: 2.",
                "{red,bold}Rome took 2 chunks from Carthage.{/}");
        has(seen("Cal"), "{red,bold}Rome took 2 chunks from Carthage.{/}");
        // Rome takes Carthage's 10,0 and 12,1, while 13,0 stays with Carthage. Rome ends with 4
        // points, and the war is still on.
        has(scoreboard(), "1. {red}Rome{/} - 4 points | Members: 1 | Chunks: 2", "2. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 1");
        assertEquals(List.of("Carthage"), game.complete("Ann", "nation war concede "));
    }

    @Test
    void claimerRefusalsAndEarlyEnds() {
        join("Ann", "Ben", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        claim("Cal", 10, 0);
        claim("Ann", 0, 0);
        assertFalse(placeClaimer("Ben", 10, 0));
        has(seen("Ben"), "You must be in a nation to place a claimer.");
        game.teleport("Ann", 0, 64, 0, "minecraft:the_nether");
        assertFalse(placeClaimer("Ann", 10, 0));
        has(seen("Ann"), "Claimers can only be used in the overworld.");
        game.teleport("Ann", 0, 64, 0, "minecraft:overworld");
        String enemyOnly = "Claimers must be placed on enemy nation territory during a war.";
        // Unclaimed chunk 5,0 and Rome's own 0,0 give the same refusal.
        assertFalse(placeClaimer("Ann", 5, 0));
        has(seen("Ann"), enemyOnly);
        assertFalse(placeClaimer("Ann", 0, 0));
        has(seen("Ann"), enemyOnly);
        assertFalse(placeClaimer("Ann", 10, 0));
        has(seen("Ann"), "You can only place a claimer on the land of a nation you are at war with.");
        war("Ann", "Carthage");
        assertTrue(placeClaimer("Ann", 10, 0));
        // Bare hands have break speed 0 against the claimer, so the diamond pickaxe is needed.
        assertFalse(game.breakBlock("Cal", 168, 64, 8));
        has(seen("Cal"), "cannot break selkasgeopoltics:claimer at 168 64 8 (break speed 0)");
        hold("Cal", "minecraft:diamond_pickaxe");
        assertTrue(game.breakBlock("Cal", 168, 64, 8));
        has(seen("Cal"), "broke selkasgeopoltics:claimer at 168 64 8 (break speed 0.525)");
        has(seen("Ann"), "A claimer was destroyed before it finished claiming.");
        assertTrue(placeClaimer("Ann", 10, 0));
        // Conceding ends the war, and the claimer stops on the next tick without taking anything,
        // so Carthage still holds its chunk 6000 ticks later.
        game.command("Cal", "nation war concede Rome");
        game.tick(1);
        has(seen("Ann"), "The war ended before the claimer could finish.");
        game.tick(6000);
        has(scoreboard(), "2. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 1");
    }

    @Test
    void bannerSiegeTakesFiveChunksAndWinsTheWar() {
        join("Ann", "Cal", "Dan");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        nation("Dan", "gold", "Gaul");
        claim("Dan", 13, 0);
        claim("Ann", 14, 0);
        claim("Cal", 18, 0, 17, 0, 16, 0, 12, 0, 10, 0);
        // 168,63,8 is the ground in the middle of Cal's chunk 10,0, so Carthage's banner stands
        // there.
        assertTrue(game.use("Cal", 168, 63, 8, Direction.UP));
        war("Ann", "Carthage");
        // The claimer at 12,0 is two chunks from that banner, so it starts a 10-minute siege of
        // 12000 ticks.
        assertTrue(placeClaimer("Ann", 12, 0));
        has(seen("Ann"), "Enemy banner detected nearby. This claimer will threaten a 5 chunk radius for 10 minutes and can win the war if it survives.",
                "Claimer placed. It will claim nearby chunks in 10 minutes if it survives.");
        game.tick(11999);
        lacks(seen("Ann"), "Claimer finished");
        game.tick(1);
        // Within 5 chunks of 12,0, Carthage loses 10,0, 12,0, 16,0 and 17,0 but keeps 18,0, six
        // away. Gaul's 13,0 and Rome's own 14,0 are not taken.
        has(seen("Ann"), "Claimer finished for {red}Rome{/}. Enemy chunks taken from Carthage: 4.");
        has(seen("Cal"), "{gold,bold}Rome captured Carthage's banner and won the war.{/}");
        // Rome ends with 5 chunks and 13 points. The war is over, so concede completion is empty,
        // and Carthage's banner now counts as destroyed, so a new one can be requested.
        assertEquals(List.of("{gold,bold}Nation Scoreboard{/}", "1. {red}Rome{/} - 13 points | Members: 1 | Chunks: 5",
                "2. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 1", "3. {gold}Gaul{/} - 0 points | Members: 1 | Chunks: 1"), scoreboard());
        assertEquals(List.of(), game.complete("Ann", "nation war concede "));
        has(run("Cal", "nation banner request"), "A new banner for Carthage has been issued.");
    }
}
