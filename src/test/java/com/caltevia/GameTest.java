package com.caltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A game started as the launcher starts it, on a fresh world folder, closed (players out, saved) after each test. */
public abstract class GameTest {
    /**
     * JUnit gives each test a fresh folder, so no world, nation or claim carries over between
     * tests.
     */
    @TempDir
    protected Path world;
    protected Main game;

    @BeforeEach
    void start() throws IOException {
        game = new Main(world);
    }

    @AfterEach
    void stop() throws IOException {
        game.close();
    }

    /** Closes the game and starts a new one on the same world folder. */
    protected void restart(String... players) throws IOException {
        // The old game must close first so the new one reads what it saved from the same folder.
        // Closing puts players out, so the named ones are joined again.
        game.close();
        game = new Main(world);
        join(players);
    }

    protected void join(String... names) {
        for (String name : names) {
            game.join(name);
        }
    }

    /** Runs a command as the player (or "console") and returns what that source saw. */
    protected List<String> run(String who, String command) {
        game.command(who, command);
        return game.seen(who);
    }

    protected List<String> seen(String who) {
        return game.seen(who);
    }

    /** The console's scoreboard, with nothing else the console saw before it. */
    protected List<String> scoreboard() {
        // This result is dropped; the call only empties the console's earlier lines.
        seen("console");
        return run("console", "nation scoreboard");
    }

    protected void nation(String leader, String color, String name, String... members) {
        // Each step must return 1, so a failed create or join fails the test here rather than in a
        // later, less clear assertion.
        assertEquals(1, game.command(leader, "nation create " + color + " " + name));
        for (String member : members) {
            game.command(leader, "nation invite " + member);
            assertEquals(1, game.command(member, "nation join " + name));
        }
        game.drainAll();
    }

    protected void war(String declarer, String target) {
        assertEquals(1, game.command(declarer, "nation war " + target));
        game.drainAll();
    }

    /** Gives the player one of the item and selects the first hotbar slot holding that item. */
    protected void hold(String who, String itemId) {
        game.give(who, itemId, 1);
        List<ItemStack> items = game.player(who).getInventory().items;
        // Items are matched by String.valueOf(getItem()), so itemId must be in that form, such as
        // "selkasgeopoltics:claimer". With no match, indexOf gives -1.
        game.hold(who, items.stream().map(stack -> String.valueOf(stack.getItem())).toList().indexOf(itemId));
    }

    /** Moves the player to the middle of a chunk, at ground level. */
    protected void to(String who, int chunkX, int chunkZ) {
        // Chunk 2,1 gives x = 2 * 16 + 8.5 = 40.5 and z = 1 * 16 + 8.5 = 24.5.
        game.teleport(who, chunkX * 16 + 8.5, 64, chunkZ * 16 + 8.5);
    }

    /** Claims the chunks (x, z pairs) by walking through them in a claim session; the player stays in the last. */
    protected void claim(String who, int... chunks) {
        assertEquals(1, game.command(who, "claim"));
        // Chunks come in x, z pairs, so an odd count throws on chunks[i + 1].
        for (int i = 0; i < chunks.length; i += 2) {
            to(who, chunks[i], chunks[i + 1]);
            // One tick in each chunk lets the session act on it before the player moves on.
            game.tick(1);
        }
        game.command(who, "claim stop");
        game.drainAll();
    }

    protected static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            // Lines must match whole, while lacks below matches any part of a line.
            assertTrue(lines.contains(line), () -> "missing \"" + line + "\" in " + lines);
        }
    }

    protected static void lacks(List<String> lines, String part) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(part)), () -> "unexpected \"" + part + "\" in " + lines);
    }
}
