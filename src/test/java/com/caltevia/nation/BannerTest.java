/*
 * Checks nation banners as blocks: placement and its refusals, protection from explosions, the
 * effects a banner gives, and the messages when one is destroyed. place uses the top of the ground
 * at y 63, so a banner lands at y 64, and block reads the block name at an overworld position.
 */
package com.caltevia.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevia.GameTest;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class BannerTest extends GameTest {
    private String block(int x, int y, int z) {
        return game.getBlock("minecraft:overworld", x, y, z).toString();
    }

    private boolean place(String who, int x, int z) {
        return game.use(who, x, 63, z, Direction.UP);
    }

    @Test
    void job17BannerIsPlacedSparedAndHelpsMembers() {
        join("Ann", "Ben", "Cal");
        nation("Ann", "red", "Rome", "Ben");
        nation("Cal", "blue", "Carthage");
        claim("Ann", 0, 0);
        assertTrue(place("Ann", 8, 8));
        game.setBlock(9, 64, 8, "minecraft:white_banner");
        // The explosion centred on the nation banner leaves it standing but removes the plain
        // banner set one block east.
        game.explode(8.5, 64.5, 8.5, 2);
        assertEquals("minecraft:white_banner", block(8, 64, 8));
        assertEquals("minecraft:air", block(9, 64, 8));
        // Ann stands in the claimed chunk that holds the banner, and after 20 ticks she has gained
        // Regeneration and Strength.
        game.tick(20);
        has(seen("Ann"), "effect gained: Regeneration I, 60 ticks left", "effect gained: Strength I, 60 ticks left");
        lacks(seen("Ben"), "effect");
        assertTrue(game.breakBlock("Ann", 8, 64, 8));
        String destroyed = "The banner of {red}Rome{/} has been destroyed.";
        // The destruction notice reaches Rome's members only.
        has(seen("Ann"), destroyed);
        has(seen("Ben"), destroyed);
        lacks(seen("Cal"), destroyed);
    }

    @Test
    void bannerRefusalsAndTheDestroyedState() {
        join("Ann", "Ben", "Cal");
        nation("Ann", "red", "Rome");
        nation("Cal", "blue", "Carthage");
        has(run("Ann", "nation banner request"), "{red}You can only request a new banner after the current one has been destroyed.{/}");
        has(run("Ben", "nation banner request"), "{red}You must be in a nation to request a banner.{/}");
        // Ann's main hand holds her Rome banner from creation. Copies go to Ben, who has no
        // nation, and to Cal of Carthage.
        game.give("Ben", game.player("Ann").getMainHandItem().copy());
        game.give("Cal", game.player("Ann").getMainHandItem().copy());
        ItemStack banner = game.player("Ann").getMainHandItem().copy();
        assertFalse(place("Ben", 8, 8));
        has(seen("Ben"), "You must be in a nation to place a nation banner.");
        // Cal's own Carthage banner from creation fills the first slot, so slot 1 selects Ann's
        // copy.
        game.hold("Cal", 1);
        assertFalse(place("Cal", 8, 8));
        has(seen("Cal"), "This banner does not belong to your nation.");
        claim("Cal", 1, 0);
        // x 24 lies in chunk 1,0, which Carthage has just claimed.
        assertFalse(place("Ann", 24, 8));
        has(seen("Ann"), "Nation banners can only be placed inside your own claimed territory.");
        claim("Ann", 0, 0);
        assertTrue(place("Ann", 8, 8));
        game.give("Ann", banner.copy());
        assertFalse(place("Ann", 4, 4));
        has(seen("Ann"), "Your nation already has a placed banner.");
        // The placed banner is removed with Ann offline and without a player breaking it. After
        // she rejoins, her kept banner item is refused as destroyed, and a request then succeeds.
        game.leave("Ann");
        game.setBlock(8, 64, 8, "minecraft:air");
        game.tick(20);
        game.setBlock(8, 64, 8, "minecraft:white_banner");
        // A plain banner at the same spot is not spared; the explosion lists it among the blocks
        // it destroyed.
        assertEquals(List.of(new BlockPos(8, 64, 8)), game.explode(8.5, 64.5, 8.5, 0.5));
        game.join("Ann");
        game.give("Ann", banner);
        assertFalse(place("Ann", 4, 4));
        has(seen("Ann"), "This nation banner was destroyed. Request a replacement with /nation banner request.");
        has(run("Ann", "nation banner request"), "A new banner for Rome has been issued.");
        assertTrue(place("Ann", 4, 4));
    }
}
