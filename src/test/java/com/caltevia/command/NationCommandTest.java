/*
 * Covers the nation command end to end on a live game: creating, inviting and joining, leaving and
 * dissolving, wars with their concede and draw endings, banners, admin subcommands and the
 * scoreboard. Each test builds players and nations through GameTest's helpers, then checks exact
 * chat lines, tab completions and command return values. Colour markup such as {red}...{/} is part
 * of each expected line, so any change to message text or colour must be matched here.
 */
package com.caltevia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class NationCommandTest extends GameTest {
    /**
     * Errors arrive wrapped in red markup; error fills in the message text.
     */
    private static final String RED_ERROR = "{red}%s{/}";

    private static String error(String text) {
        return RED_ERROR.formatted(text);
    }

    @Test
    void job1CreateMakesTheLeaderAndGivesTheBanner() {
        join("Ann");
        // Completion after "nation create " must offer exactly these fourteen colours, in any
        // order, since both sides are compared as sets.
        assertEquals(Set.of("red", "blue", "green", "yellow", "gold", "dark_red", "dark_blue", "dark_green", "aqua",
                "dark_aqua", "light_purple", "dark_purple", "white", "gray"), Set.copyOf(game.complete("Ann", "nation create ")));
        assertEquals(1, game.command("Ann", "nation create red Rome"));
        List<String> lines = seen("Ann");
        has(lines, "Nation created: {red}Rome{/}");
        // The banner is a white banner whose custom data holds a nation id of 36 hex digits and
        // dashes. It is matched by pattern because the id differs every run.
        assertTrue(lines.stream().anyMatch(line -> line.matches("received 1x minecraft:white_banner \"\\{red}Rome Banner\\{/}\" glint"
                + " data\\{SelkasNationBanner:1b,NationId:\"[0-9a-f-]{36}\"}")), lines::toString);
        has(run("Ann", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 0 | Points: 0{/}");
    }

    @Test
    void job2InviteAndJoin() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        has(run("Ann", "nation invite Ben"), "Invitation sent to Ben.");
        has(seen("Ben"), "Ann invited you to join {red}Rome{/}. Use /nation join Rome to accept.");
        // Join completion lists only the nations that invited the player.
        assertEquals(List.of("Rome"), game.complete("Ben", "nation join "));
        has(run("Ben", "nation join Rome"), "You joined {red}Rome{/}");
        has(run("Ben", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 2 | Claimed chunks: 0 | Points: 0{/}");
    }

    @Test
    void job3LeavingHandsOverThenDissolves() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome", "Ben");
        // With Ben still a member, Ann's leaving passes leadership to him. His leaving then
        // dissolves the nation, and the scoreboard becomes empty.
        has(run("Ann", "nation leave"), "You left {red}Rome{/}. Leadership was transferred to another member.");
        has(run("Ben", "nation info"), "{red}Nation: Rome | Leader: Ben | Members: 1 | Claimed chunks: 0 | Points: 0{/}");
        has(run("Ben", "nation leave"), "You left Rome. The nation was dissolved because no members remained.");
        has(scoreboard(), "No nations have been created yet.");
    }

    @Test
    void job4WarIsDeclaredAndTheTargetTold() {
        join("Ann", "Ben", "Cal", "Dan");
        nation("Ann", "red", "Rome", "Ben");
        nation("Cal", "blue", "Carthage");
        nation("Dan", "gold", "Gaul");
        assertEquals(1, game.command("Ann", "nation war Carthage"));
        has(seen("Ann"), "War declared: {red}Rome{/} vs {blue}Carthage{/}");
        has(seen("Cal"), "War declared: {red}Rome{/} vs {blue}Carthage{/}");
        // Both the bare form and "war declare" start a war. The notice reaches every member of
        // both nations, Ben included, but not Cal, whose nation is not involved.
        assertEquals(1, game.command("Dan", "nation war declare Rome"));
        has(seen("Ben"), "War declared: {gold}Gaul{/} vs {red}Rome{/}");
        lacks(seen("Cal"), "War declared");
    }

    @Test
    void job5ConcedeGivesFivePointsAndEndsTheWar() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        war("Ann", "Carthage");
        assertEquals(List.of("Rome"), game.complete("Cal", "nation war concede "));
        // The conceding player gets a personal line plus the broadcast. Rome gains 5 points, and
        // the war drops out of concede completions.
        has(run("Cal", "nation war concede Rome"), "Carthage conceded to {red}Rome{/}.",
                "{red,bold}Carthage conceded to Rome. The war is over.{/}");
        has(seen("Ann"), "{red,bold}Carthage conceded to Rome. The war is over.{/}");
        has(scoreboard(), "1. {red}Rome{/} - 5 points | Members: 1 | Chunks: 0");
        assertEquals(List.of(), game.complete("Cal", "nation war concede "));
    }

    @Test
    void job6DrawNeedsBothSides() {
        join("Ann", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        war("Ann", "Carthage");
        has(run("Ann", "nation war draw Carthage"), "Draw request sent to {blue}Carthage{/}. They must agree for the war to end in a draw.");
        has(seen("Cal"), "Draw request received from {red}Rome{/}. Use /nation war draw Rome from your side to accept.");
        assertEquals(List.of("Carthage"), game.complete("Ann", "nation war draw "));
        // The war ends only when the second side also asks for a draw, and both sides then see the
        // same agreement line.
        game.command("Cal", "nation war draw Rome");
        String agreed = "{yellow,bold}Draw agreed: {/}{blue,bold}Carthage{/}{yellow,bold} and {/}{red,bold}Rome{/}"
                + "{yellow,bold} ended the war with no territory changes.{/}";
        has(seen("Ann"), agreed);
        has(seen("Cal"), agreed);
        assertEquals(List.of(), game.complete("Ann", "nation war draw "));
    }

    @Test
    void job7BannerIsReissuedOnlyAfterItIsDestroyed() {
        join("Ann");
        nation("Ann", "red", "Rome");
        claim("Ann", 0, 0);
        // Using the ground at y 63 from above places the banner at y 64, the block broken below.
        game.use("Ann", 8, 63, 8, Direction.UP);
        has(run("Ann", "nation banner request"), error("Your nation already has an active banner placed."));
        assertTrue(game.breakBlock("Ann", 8, 64, 8));
        // Discards the break notices so the next read holds only the request's output.
        seen("Ann");
        assertEquals(1, game.command("Ann", "nation banner request"));
        List<String> lines = seen("Ann");
        has(lines, "A new banner for Rome has been issued.");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("received 1x minecraft:white_banner \"{red}Rome Banner{/}\" glint")), lines::toString);
    }

    @Test
    void job9AdminNeedsLevelThreeOrTheConsole() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        // Ann is not an operator, so the admin branch is hidden from her: the command fails as
        // unknown and completion offers nothing.
        assertEquals(0, game.command("Ann", "nation admin addpoints 5 Rome"));
        has(seen("Ann"), error("Unknown command"));
        assertEquals(List.of(), game.complete("Ann", "nation adm"));
        has(run("console", "nation admin addmember Ben Rome"), "Added Ben to {red}Rome{/}");
        has(seen("Ben"), "An admin added you to Rome.");
        // After game.op, Ann can run admin commands herself.
        game.op("Ann");
        has(run("Ann", "nation admin setleader Ben"), "Ben is now the leader of {red}Rome{/}");
        has(seen("Ben"), "An admin made you the leader of your nation.");
    }

    @Test
    void job11ScoreboardListsNationsByPoints() {
        join("Ann", "Cal");
        has(scoreboard(), "No nations have been created yet.");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        game.command("console", "nation admin addpoints 2 Rome");
        // Nations are listed by points, highest first, under a heading line.
        assertEquals(List.of("{gold,bold}Nation Scoreboard{/}", "1. {red}Rome{/} - 2 points | Members: 1 | Chunks: 0",
                "2. {blue}Carthage{/} - 0 points | Members: 1 | Chunks: 0"), scoreboard());
    }

    @Test
    void job12InfoShowsTheOwnNation() {
        join("Ann", "Ben");
        nation("Ann", "dark_aqua", "Rome");
        has(run("Ann", "nation info"), "{dark_aqua}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 0 | Points: 0{/}");
        // A player without a nation gets return value 0 along with the error.
        assertEquals(0, game.command("Ben", "nation info"));
        has(seen("Ben"), error("You are not in a nation."));
    }

    @Test
    void nameRules() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome");
        has(run("Ann", "nation create blue Gaul"), error("You are already in a nation."));
        // The name is trimmed before the checks, so spaces alone count as empty; 51 characters is
        // one over the limit.
        has(run("Ben", "nation create blue    "), error("Nation name cannot be empty."));
        has(run("Ben", "nation create blue " + "x".repeat(51)), error("Nation names can be at most 50 characters."));
        // Taken names are compared ignoring case.
        has(run("Ben", "nation create blue ROME"), error("That nation name is already taken."));
        has(run("Ben", "nation create purple Gaul"), error("Invalid nation color. Use one of: red, blue, green, yellow, gold,"
                + " dark_red, dark_blue, dark_green, aqua, dark_aqua, light_purple, dark_purple, white, gray"));
        String longest = "y".repeat(50);
        // The colour is matched ignoring case and surrounding spaces are trimmed, so this
        // 50-character name is accepted.
        has(run("Ben", "nation create BLUE  " + longest + "  "), "Nation created: {blue}" + longest + "{/}");
    }

    @Test
    void inviteRules() {
        join("Ann", "Ben", "Cal", "Dan");
        has(run("Ann", "nation invite Ben"), error("You must create a nation before inviting players."));
        nation("Ann", "red", "Rome", "Ben");
        nation("Cal", "blue", "Carthage");
        has(run("Ben", "nation invite Dan"), error("Only the nation leader can invite players."));
        has(run("Ann", "nation invite Ann"), error("You cannot invite yourself."));
        has(run("Ann", "nation invite Cal"), error("Cal is already in a nation."));
        // Dan has no invitation yet, and Gaul was never created.
        has(run("Dan", "nation join Rome"), error("You do not have an invite to join Rome."));
        has(run("Dan", "nation join Gaul"), error("That nation does not exist."));
        game.command("Ann", "nation invite Dan");
        has(run("Ann", "nation invite Dan"), error("Dan already has an invite to Rome."));
        game.command("Cal", "nation invite Dan");
        // With invitations from both nations, completion lists them sorted by name. Joining one
        // ignores case and drops every other invitation.
        assertEquals(List.of("Carthage", "Rome"), game.complete("Dan", "nation join "));
        has(run("Dan", "nation join ROME"), "You joined {red}Rome{/}");
        assertEquals(List.of(), game.complete("Dan", "nation join "));
    }

    @Test
    void leaveRules() {
        join("Ann", "Ben", "Cal", "Dan");
        has(run("Ann", "nation leave"), error("You are not in a nation."));
        nation("Ann", "red", "Rome", "Ben");
        nation("Cal", "blue", "Carthage");
        has(run("Ben", "nation leave"), "You left {red}Rome{/}");
        has(run("Ann", "nation info"), "{red}Nation: Rome | Leader: Ann | Members: 1 | Claimed chunks: 0 | Points: 0{/}");
        war("Cal", "Rome");
        game.command("Ann", "nation invite Dan");
        // Ann is the last member, so her leaving dissolves Rome, which ends its war with Carthage
        // and cancels Dan's invitation.
        run("Ann", "nation leave");
        assertEquals(List.of(), game.complete("Cal", "nation war concede "));
        assertEquals(List.of(), game.complete("Dan", "nation join "));
        // A new nation reusing the name Rome does not inherit the old one's war.
        nation("Dan", "green", "Rome");
        has(run("Cal", "nation war draw Rome"), error("Your nation is not at war with Rome."));
    }

    @Test
    void warRulesAreTheSameWhicheverSideDeclared() {
        join("Ann", "Ben", "Cal");
        has(run("Ben", "nation war Rome"), error("You must be in a nation to declare war."));
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        has(run("Ann", "nation war Rome"), error("You cannot declare war on your own nation."));
        has(run("Ann", "nation war Gaul"), error("That nation does not exist."));
        has(run("Ann", "nation war concede Carthage"), error("Your nation is not at war with Carthage."));
        has(run("Ann", "nation war draw Carthage"), error("Your nation is not at war with Carthage."));
        war("Cal", "Rome");
        // The war counts for Rome even though Carthage declared it, and the duplicate check
        // ignores case.
        has(run("Ann", "nation war declare carthage"), error("Rome is already at war with Carthage."));
        assertEquals(List.of("Carthage"), game.complete("Ann", "nation war concede "));
        has(run("Ann", "nation war concede Rome"), error("You cannot concede to your own nation."));
        has(run("Ann", "nation war draw Rome"), error("You cannot draw with your own nation."));
        // A pending draw request is remembered, so a second one is refused.
        game.command("Ann", "nation war draw Carthage");
        has(run("Ann", "nation war draw Carthage"), error("Your nation already sent a draw request to Carthage."));
        // Conceding still ends the war while the draw request is pending, and Carthage receives
        // the 5 points.
        game.command("Ann", "nation war concede Carthage");
        has(scoreboard(), "1. {blue}Carthage{/} - 5 points | Members: 1 | Chunks: 0", "2. {red}Rome{/} - 0 points | Members: 1 | Chunks: 0");
        war("Ann", "Carthage");
        // After Rome declares a new war, Carthage, now the target, may request a draw as well.
        has(run("Cal", "nation war draw Rome"), "Draw request sent to {red}Rome{/}. They must agree for the war to end in a draw.");
    }

    @Test
    void adminRules() {
        join("Ann", "Ben");
        nation("Ann", "red", "Rome", "Ben");
        has(run("console", "nation admin addpoints 3 Rome"), "Added 3 points for {red}Rome{/}. New total: 3.");
        // Removing more points than a nation has stops at zero, and the message reports the 3
        // actually removed. subtractpoints is accepted too and reports no change at 0.
        has(run("console", "nation admin subpoints 10 Rome"), "Removed 3 points for {red}Rome{/}. New total: 0.");
        has(run("console", "nation admin subtractpoints 1 Rome"), "Rome remains at 0 points.");
        // The negative amount is refused by the integer argument before the subcommand runs.
        has(run("console", "nation admin subpoints -1 Rome"), error("Integer must not be less than 0, found -1"));
        has(run("console", "nation admin addpoints 1 Gaul"), error("That nation does not exist."));
        has(run("console", "nation admin setleader Ann"), error("Ann is already the leader of Rome."));
        has(run("console", "nation admin addmember Ben Rome"), error("Ben is already in a nation."));
        // Removing the leader passes leadership on as leaving does, and removing the last member
        // dissolves the nation.
        has(run("console", "nation admin removemember Ann"), "Removed Ann from {red}Rome{/}. Leadership was transferred to another member.");
        has(seen("Ann"), "An admin removed you from your nation.");
        has(run("console", "nation admin removemember Ann"), error("Ann is not in a nation."));
        has(run("console", "nation admin removemember Ben"), "Removed Ben from Rome. The nation was dissolved because no members remained.");
        nation("Ann", "red", "Rome");
        // Delete finds the nation by name ignoring case.
        has(run("console", "nation admin delete rome"), "Deleted nation Rome.");
        has(run("console", "nation admin delete Rome"), error("That nation does not exist."));
        has(run("Ann", "nation info"), error("You are not in a nation."));
    }

    @Test
    void scoreboardBreaksTiesByNameIgnoringCase() {
        join("Ann", "Ben", "Cal", "Dan");
        nation("Ann", "red", "Delta");
        nation("Ben", "blue", "Bravo");
        nation("Cal", "gold", "charlie");
        nation("Dan", "gray", "alpha");
        game.command("console", "nation admin addpoints 4 charlie");
        game.command("console", "nation admin addpoints 4 Delta");
        List<String> lines = scoreboard();
        // Ties on points are broken by name ignoring case, so charlie precedes Delta and alpha
        // precedes Bravo. Each line is cut at " |" so only rank, name and points are compared.
        assertEquals(List.of("1. {gold}charlie{/} - 4 points", "2. {red}Delta{/} - 4 points", "3. {gray}alpha{/} - 0 points",
                "4. {blue}Bravo{/} - 0 points"), lines.subList(lines.size() - 4, lines.size()).stream()
                .map(line -> line.substring(0, line.indexOf(" |"))).toList());
    }
}
