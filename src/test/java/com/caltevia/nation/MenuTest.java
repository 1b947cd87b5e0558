/*
 * Drives the nation menu with clicks and chat answers and checks the lines each player is shown.
 * click and say each perform one action for a player and return what seen gives for that player
 * right after it. The tests cover creating a nation from a draft name and colour, opening the menu
 * with a key, chat prompts that are refused, cancelled, applied or expire, invites that are
 * answered, time out or are held back by a cooldown, and paging through the list of all nations.
 */
package com.caltevia.nation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import java.util.List;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class MenuTest extends GameTest {
    /**
     * Header printed whenever the View Nation page opens; many steps expect a click or prompt
     * answer to land back on it.
     */
    private static final String VIEW_PAGE = "menu opened: {gold,bold}View Nation{/} (minecraft:generic_9x3, 27 slots, 21 filler)";

    private List<String> click(String who, int slot) {
        game.click(who, slot);
        return seen(who);
    }

    /**
     * Each answer passed through here must make chat return false, while a direct chat call made
     * with no prompt waiting expects true.
     */
    private List<String> say(String who, String text) {
        assertFalse(game.chat(who, text));
        return seen(who);
    }

    @Test
    void job10CreateANationThroughTheMenu() {
        join("Ann");
        has(run("Ann", "nation ui"), "menu opened: {gold,bold}Nation Menu{/} (minecraft:generic_9x3, 27 slots, 22 filler)",
                "  slot 4: 1x minecraft:map \"{gray}No Nation Yet{/}\"", "  slot 13: 1x minecraft:ender_pearl \"{aqua}Create Nation{/}\"");
        has(click("Ann", 13), "menu opened: {aqua,bold}Create Nation{/} (minecraft:generic_9x3, 27 slots, 22 filler)");
        // The name is checked before the colour: creating is refused first for having no name,
        // then for having no colour.
        has(click("Ann", 16), "Set a nation name before creating it.");
        has(click("Ann", 10), "Type your nation name in chat. Type cancel to stop.", "menu closed");
        // The answer is trimmed, so " Gaul " becomes Gaul.
        has(say("Ann", " Gaul "), "Nation draft name set to Gaul.", "  slot 4: 1x minecraft:white_banner \"{white}Gaul{/}\"");
        has(click("Ann", 16), "Choose a theme color before creating your nation.");
        has(click("Ann", 13), "menu opened: {yellow,bold}Choose Theme Color{/} (minecraft:generic_9x3, 27 slots, 12 filler)");
        has(click("Ann", 2), "{blue}Nation draft color set to Blue.{/}", "  slot 13: 1x minecraft:blue_dye \"{blue}Theme Color: Blue{/}\"");
        List<String> lines = click("Ann", 16);
        has(lines, "Nation created: {blue}Gaul{/}", VIEW_PAGE);
        // Only the start of the banner line is fixed by this check.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("received 1x minecraft:white_banner \"{blue}Gaul Banner{/}\" glint")), lines::toString);
    }

    @Test
    void job25KeyNOpensTheMenu() {
        join("Ann", "Ben");
        game.key(Main.keyCode("N"));
        has(seen("Ann"), "menu opened: {gold,bold}Nation Menu{/} (minecraft:generic_9x3, 27 slots, 22 filler)");
        lacks(seen("Ben"), "menu");
    }

    @Test
    void menuPromptsCancelExpireAndApply() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        game.command("Ann", "nation menu");
        has(click("Ann", 13), "You are already in a nation.");
        has(click("Ann", 10), VIEW_PAGE);
        click("Ann", 10);
        // Names clash ignoring case, so carthage counts as taken; the CANCEL answer below shows
        // the cancel word also ignores case.
        has(say("Ann", "carthage"), "That nation name is already taken.", VIEW_PAGE);
        click("Ann", 10);
        has(say("Ann", "CANCEL"), "Menu prompt cancelled.", VIEW_PAGE);
        click("Ann", 10);
        // Her own nation's name in another case is accepted.
        has(say("Ann", "rome"), "Nation renamed to {red}rome{/}");
        click("Ann", 10);
        // A prompt lasts 600 ticks: nothing at 599, and the expiry message on the 600th.
        game.tick(599);
        lacks(seen("Ann"), "expired");
        game.tick(1);
        has(seen("Ann"), "That menu prompt expired. Open the nation menu again if you still want to change it.");
        // After expiry the line is no longer a prompt answer, so chat returns true.
        assertTrue(game.chat("Ann", "Gaul"));
        game.command("Ann", "nation menu");
        click("Ann", 10);
        click("Ann", 12);
        has(click("Ann", 2), "Nation color changed to {blue}rome{/}", VIEW_PAGE);
        // Ann is the only member, so leaving dissolves Rome and the next click finds no nation.
        has(click("Ann", 16), "You left rome. The nation was dissolved because no members remained.");
        has(click("Ann", 10), "You must create a nation first.");
    }

    @Test
    void menuInviteAnswersTimeOutAndCoolDown() {
        join("Ann", "Ivo");
        nation("Ann", "red", "Rome");
        game.command("Ann", "nation menu");
        click("Ann", 10);
        has(click("Ann", 14), "Type the exact player name to invite. Type cancel to stop.");
        has(say("Ann", "Nobody"), "That player is not online.");
        // An unknown player name ends the prompt, so this line is plain chat.
        assertTrue(game.chat("Ann", "hello"));
        click("Ann", 14);
        has(say("Ann", "ivo"), "Invitation sent to Ivo. They have 10 seconds to answer.");
        has(seen("Ivo"), "Ann invited you to join {red}Rome{/}. Type Y to accept or N to decline within 10 seconds.");
        has(say("Ivo", "hi"), "Type Y to accept or N to decline the nation invite.");
        has(say("Ivo", "No"), "You declined the nation invite.");
        has(seen("Ann"), "Ivo declined your nation invite.");
        has(run("Ivo", "nation join Rome"), "{red}You do not have an invite to join Rome.{/}");
        click("Ann", 14);
        // Resends are blocked for 300 ticks from the last invite, even one that was declined.
        has(say("Ann", "Ivo"), "Ivo just received a nation invite. Try again in a few seconds.");
        game.tick(300);
        click("Ann", 14);
        has(say("Ann", "Ivo"), "Invitation sent to Ivo. They have 10 seconds to answer.");
        // An invite lasts 200 ticks, the 10 seconds: nothing at 199, and expiry for both players
        // on the 200th.
        game.tick(199);
        lacks(seen("Ivo"), "expired");
        game.tick(1);
        has(seen("Ivo"), "That nation invite expired.");
        has(seen("Ann"), "Your nation invite expired before it was accepted.");
        has(run("Ivo", "nation join Rome"), "{red}You do not have an invite to join Rome.{/}");
        // The cooldown counts from sending: 200 + 99 = 299 ticks still blocks, and the 300th tick
        // allows a new invite.
        game.tick(99);
        click("Ann", 14);
        has(say("Ann", "Ivo"), "Ivo just received a nation invite. Try again in a few seconds.");
        game.tick(1);
        click("Ann", 14);
        say("Ann", "Ivo");
        has(say("Ivo", "y"), "You joined {red}Rome{/}");
        has(seen("Ann"), "Ivo accepted your nation invite.");
    }

    @Test
    void allNationsListPagesByFortyFive() {
        join("Ann");
        // 46 nations, N00 to N45, fill one page of 45 with one left over.
        for (int i = 0; i < 46; i++) {
            join("P" + i);
            nation("P" + i, "white", "N%02d".formatted(i));
        }
        game.command("Ann", "nation menu");
        List<String> lines = click("Ann", 16);
        has(lines, "menu opened: {red,bold}All Nations{/} (minecraft:generic_9x6, 54 slots, 7 filler)",
                "  slot 44: 1x minecraft:white_dye \"{white}N44{/}\"", "  slot 53: 1x minecraft:arrow \"{yellow}Next Page{/}\"");
        lacks(lines, "slot 47:");
        lines = click("Ann", 53);
        has(lines, "  slot 0: 1x minecraft:white_dye \"{white}N45{/}\"", "  slot 47: 1x minecraft:arrow \"{yellow}Previous Page{/}\"");
        lacks(lines, "slot 53:");
        // Slot 1 of the second page is empty, so clicking it prints nothing.
        assertTrue(click("Ann", 1).isEmpty());
        has(click("Ann", 0), "Nation: {white}N45{/}", "Leader: P45", "Points: 0 | Members: 1 | Chunks: 0", "Members: P45");
        has(click("Ann", 47), "  slot 0: 1x minecraft:white_dye \"{white}N00{/}\"");
        has(click("Ann", 45), "menu opened: {gold,bold}Nation Menu{/} (minecraft:generic_9x3, 27 slots, 22 filler)");
    }
}
