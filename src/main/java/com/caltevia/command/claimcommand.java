/*
 * Builds the /claim command tree and sends each subcommand to a handler that resolves the calling
 * player, checks preconditions and hands the work to claimsessionmanager. Each handler relays that
 * manager's sessionresult: its message goes out as a failure with result 0 or as a success with
 * result 1. Starting a claim needs a nation and a dimension accepted by
 * nationmanager.isClaimDimension. Starting a removal needs only a nation, and stop and status need
 * only a player source.
 */
package com.caltevia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.caltevia.nation.claimsessionmanager;
import com.caltevia.nation.nationmanager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class claimcommand {

    private claimcommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /claim starts a claim session, while "remove" and "unclaim" are two spellings that
        // both lead to startRemoval.
        dispatcher.register(Commands.literal("claim")
            .executes(context -> startClaim(context.getSource()))
            .then(Commands.literal("remove")
                .executes(context -> startRemoval(context.getSource())))
            .then(Commands.literal("unclaim")
                .executes(context -> startRemoval(context.getSource())))
            .then(Commands.literal("stop")
                .executes(context -> stopClaim(context.getSource())))
            .then(Commands.literal("status")
                .executes(context -> claimStatus(context.getSource()))));
    }

    private static int startClaim(CommandSourceStack source) throws CommandSyntaxException {
        // Sources that are not players, such as the console or a command block, make this throw
        // CommandSyntaxException, which Brigadier reports as a failed command.
        ServerPlayer player = source.getPlayerOrException();
        nationmanager manager = nationmanager.get(source.getServer());
        if (!manager.hasNation(player.getUUID())) {
            source.sendFailure(Component.literal("You must create a nation first with /nation create <color> <name>."));
            return 0;
        }

        // The dimension's registry id as text, for example "minecraft:overworld", is what the
        // claim-dimension test compares.
        String dimension = player.level().dimension().location().toString();
        if (!nationmanager.isClaimDimension(dimension)) {
            source.sendFailure(Component.literal("Territory can only be claimed in the overworld."));
            return 0;
        }

        claimsessionmanager.sessionresult result = claimsessionmanager.startClaim(player);
        if (!result.success()) {
            source.sendFailure(result.message());
            return 0;
        }

        // The message is passed as a supplier, and false keeps the feedback from being broadcast
        // to operators.
        source.sendSuccess(() -> result.message(), false);
        return 1;
    }

    /**
     * Unlike startClaim, this handler has no dimension check, so it lets removal begin from any
     * dimension and leaves further limits to claimsessionmanager.
     */
    private static int startRemoval(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        nationmanager manager = nationmanager.get(source.getServer());
        if (!manager.hasNation(player.getUUID())) {
            source.sendFailure(Component.literal("You must create a nation first with /nation create <color> <name>."));
            return 0;
        }

        claimsessionmanager.sessionresult result = claimsessionmanager.startRemoval(player);
        if (!result.success()) {
            source.sendFailure(result.message());
            return 0;
        }

        source.sendSuccess(() -> result.message(), false);
        return 1;
    }

    /**
     * There is no nation check here, so whether a session exists to stop is decided by
     * claimsessionmanager and reported through its result.
     */
    private static int stopClaim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        claimsessionmanager.sessionresult result = claimsessionmanager.stopClaim(player);
        if (!result.success()) {
            source.sendFailure(result.message());
            return 0;
        }

        source.sendSuccess(() -> result.message(), false);
        return 1;
    }

    /**
     * Status is reported through the same success/failure split, so a player without an active
     * session may see a failure message with result 0.
     */
    private static int claimStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        claimsessionmanager.sessionresult result = claimsessionmanager.getStatus(player);
        if (!result.success()) {
            source.sendFailure(result.message());
            return 0;
        }

        source.sendSuccess(() -> result.message(), false);
        return 1;
    }
}
