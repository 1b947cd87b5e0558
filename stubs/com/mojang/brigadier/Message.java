// Replacement for Mojang's brigadier: the text of a command message or error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
