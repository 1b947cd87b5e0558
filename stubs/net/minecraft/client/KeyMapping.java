// Stand-in for the game's KeyMapping: a named key binding that counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final int keyCode;
    private KeyConflictContext conflictContext;
    private int clickCount;

    /** The name, input type and category only matter to the game's controls screen. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        // Unlike the game's, this constructor registers the mapping nowhere.
        this.keyCode = keyCode;
    }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public void setKeyConflictContext(KeyConflictContext keyConflictContext) {
        this.conflictContext = keyConflictContext;
    }

    /** A press of this key reaches this mapping unless it only acts in game and a screen is open. */
    boolean matches(int pressedKey, boolean screenOpen) {
        return pressedKey == this.keyCode && !(screenOpen && this.conflictContext == KeyConflictContext.IN_GAME);
    }

    void click() {
        this.clickCount++;
    }

    void clearClicks() {
        this.clickCount = 0;
    }
}
