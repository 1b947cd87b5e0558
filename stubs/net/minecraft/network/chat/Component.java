// Stand-in for the game's chat Component: literal text with a style and appended parts.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    @Override
    String getString();

    MutableComponent copy();

    /** Host only: the text with its styles in the launcher's compact form, e.g. "{red,bold}Rome{/}". */
    String markup();
}
