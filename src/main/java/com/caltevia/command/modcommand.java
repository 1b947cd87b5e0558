/*
 * Single registration entry point that adds the nation command tree and then the claim command
 * tree to the dispatcher.
 */
package com.caltevia.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

public final class modcommand {

    private modcommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        nationcommand.register(dispatcher);
        claimcommand.register(dispatcher);
    }
}
