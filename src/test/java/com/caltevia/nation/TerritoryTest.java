/*
 * Checks that a claimed chunk stops outsiders from breaking blocks, that war opens it to the enemy
 * only until the war ends, and that entering claimed land shows the nation's title no more than
 * once per cooldown.
 */
package com.caltevia.nation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import org.junit.jupiter.api.Test;

class TerritoryTest extends GameTest {
    @Test
    void job15ClaimedLandIsClosedToOutsiders() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        claim("Ann", 0, 0);
        assertFalse(game.breakBlock("Ben", 3, 63, 3));
        has(seen("Ben"), "minecraft:stone at 3 63 3 did not break");
        assertTrue(game.breakBlock("Ann", 3, 63, 3));
    }

    @Test
    void protectionFollowsLandAndWar() {
        join("Ann", "Ben", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        claim("Ann", 0, 0);
        // Block x 16 is in chunk 1, outside the claimed chunk 0 (blocks 0 to 15).
        assertTrue(game.breakBlock("Ben", 16, 63, 3));
        assertFalse(game.breakBlock("Cal", 4, 63, 4));
        war("Cal", "Rome");
        assertTrue(game.breakBlock("Cal", 5, 63, 5));
        game.command("Cal", "nation war concede Rome");
        assertFalse(game.breakBlock("Cal", 6, 63, 6));
        // The same coordinates in the nether are not covered by the claim.
        game.teleport("Ben", 8, 64, 8, "minecraft:the_nether");
        assertTrue(game.breakBlock("Ben", 7, 63, 7));
    }

    @Test
    void job16EnteringTerritoryShowsItsNameWithACooldown() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        claim("Ann", 3, 0);
        String title = "title {red}Rome{/} (fade in 10, stay 50, fade out 20 ticks)";
        to("Ben", 3, 0);
        game.tick(1);
        has(seen("Ben"), title);
        to("Ben", 5, 0);
        game.tick(1);
        to("Ben", 3, 0);
        // The title returns 400 ticks after the first: ticks 1 + 1 + 398 show none, and the next
        // tick shows it while Ben is still inside.
        game.tick(398);
        lacks(seen("Ben"), "title");
        game.tick(1);
        has(seen("Ben"), title);
    }
}
