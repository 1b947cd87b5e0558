/*
 * Exercises claim and unclaim sessions through chat commands: a running session changes the chunk
 * its player stands in on each tick. The tests move players between chunks with to, advance ticks,
 * and read the titles, sounds and counters that result. claimTitles advances the clock and counts
 * the claim titles Ann received meanwhile.
 */
package com.caltevia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caltevia.GameTest;
import org.junit.jupiter.api.Test;

class ClaimCommandTest extends GameTest {
    private static final String CLAIMED_TITLE = "title {green}New chunk claimed{/} (fade in 2, stay 12, fade out 6 ticks)";

    /**
     * Counts only lines Ann saw since her output was last read, so a call with 0 ticks just
     * collects what is already waiting.
     */
    private long claimTitles(int ticks) {
        game.tick(ticks);
        return seen("Ann").stream().filter(CLAIMED_TITLE::equals).count();
    }

    @Test
    void job13ClaimByWalking() {
        join("Ann", "Bob");
        nation("Ann", "red", "Rome");
        has(run("Ann", "claim"), "Claim mode started for 60 seconds. Walk through chunks to claim them for your nation.");
        // The first tick claims the chunk Ann already stands in, before she moves.
        game.tick(1);
        has(seen("Ann"), CLAIMED_TITLE, "sound minecraft:entity.experience_orb.pickup (volume 0.7, pitch 1.1)");
        lacks(seen("Bob"), "sound");
        to("Ann", 1, 0);
        game.tick(20);
        // 21 ticks, a little over one second at 20 ticks a second, leave 59 of the 60 seconds. The
        // two changes are her starting chunk and chunk 1,0.
        has(run("Ann", "claim status"), "Claim session active. 59 seconds remaining. Chunks changed: 2. Blocked chunks: 0.");
        has(run("Ann", "claim stop"), "Claim session stopped. Chunks changed: 2. Blocked chunks: 0.");
        has(run("Ann", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 2 | Points: 0{/}");
    }

    @Test
    void job14UnclaimByWalking() {
        join("Ann");
        nation("Ann", "red", "Rome");
        claim("Ann", 0, 0, 1, 0);
        has(run("Ann", "claim remove"), "Unclaim mode started for 60 seconds. Walk through your nation's chunks to remove them.");
        // claim left Ann standing in chunk 1,0, so that chunk is removed and 0,0 remains.
        game.tick(1);
        has(seen("Ann"), "title {yellow}Chunk unclaimed{/} (fade in 2, stay 12, fade out 6 ticks)");
        has(run("Ann", "claim stop"), "Unclaim session stopped. Chunks changed: 1. Blocked chunks: 0.");
        has(run("Ann", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 1 | Points: 0{/}");
    }

    @Test
    void sessionRefusalsAndEnds() {
        join("Ann", "Cal");
        String noNation = "{red}You must create a nation first with /nation create <color> <name>.{/}";
        has(run("Ann", "claim"), noNation);
        has(run("Ann", "claim unclaim"), noNation);
        has(run("Ann", "claim status"), "{red}You do not have an active claim session.{/}");
        has(run("Ann", "claim stop"), "{red}You do not have an active claim session.{/}");
        nation("Ann", "red", "Rome", "Cal");
        game.teleport("Ann", 8, 64, 8, "minecraft:the_nether");
        has(run("Ann", "claim"), "{red}Territory can only be claimed in the overworld.{/}");
        assertEquals(1, game.command("Ann", "claim unclaim"));
        has(run("Ann", "claim remove"), "{red}You already have an active territory session. Use /claim stop to end it early.{/}");
        // An unclaim tick in the nether counts as a blocked chunk instead of ending the session.
        game.tick(1);
        has(run("Ann", "claim stop"), "Unclaim session stopped. Chunks changed: 0. Blocked chunks: 1.");
        game.teleport("Ann", 8, 64, 8, "minecraft:overworld");
        game.command("Ann", "claim");
        // Leaving the overworld during a claim session ends it on the next tick.
        game.teleport("Ann", 8, 64, 8, "minecraft:the_nether");
        game.tick(1);
        has(seen("Ann"), "Your claim session ended because territory can only be claimed in the overworld.");
        game.command("Cal", "claim");
        game.command("Cal", "nation leave");
        game.tick(1);
        has(seen("Cal"), "Your claim session ended because you are no longer in a nation.");
        has(run("Cal", "claim status"), "{red}You do not have an active claim session.{/}");
    }

    @Test
    void sessionFeedbackIsSpacedAndTheTimerEnds() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        claim("Cal", 2, 0);
        to("Ann", 0, 0);
        game.command("Ann", "claim");
        // Walks chunks 0 to 3 at one tick each: 0, 1 and 3 are claimed, and 2, held by Carthage,
        // is blocked.
        for (int chunkX = 0; chunkX < 4; chunkX++) {
            to("Ann", chunkX, 0);
            game.tick(1);
        }
        // The three claim titles come 20 ticks apart even though the claims happened within 4
        // ticks: the first at tick 1, the second at tick 21 and the third at tick 41.
        assertEquals(1, claimTitles(0));
        assertEquals(0, claimTitles(16));
        assertEquals(1, claimTitles(1));
        assertEquals(0, claimTitles(19));
        assertEquals(1, claimTitles(1));
        // The walk and the waits add up to 1199 ticks, one short of the 1200 in 60 seconds. So
        // status shows 1 second, and the next tick finishes the session.
        assertEquals(0, claimTitles(1158));
        has(run("Ann", "claim status"), "Claim session active. 1 seconds remaining. Chunks changed: 3. Blocked chunks: 1.");
        game.tick(1);
        has(seen("Ann"), "Claim session finished. Chunks changed: 3. Blocked chunks: 1.");
        has(run("Ann", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 3 | Points: 0{/}");
    }
}
