// Stand-in for the game's CommandSourceStack: who runs a command (a player or the console), their permission, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final int permissionLevel;

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String textName, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** With allowLogging, the other online operators and the console also get "[Source: message]". */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        output(text);
        // Unlike the game, which checks the sendCommandFeedback and logAdminCommands game rules
        // first and sends an italic gray translated admin message, this stub always sends this
        // gray literal notice.
        if (allowLogging) {
            Component notice = Component.literal("[" + textName + ": ").append(text.copy()).append(Component.literal("]")).withStyle(ChatFormatting.GRAY);
            for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                if (online != player && server.getPlayerList().isOp(online.getGameProfile())) {
                    online.sendSystemMessage(notice);
                }
            }
            if (player != null) {
                server.sendSystemMessage(notice);
            }
        }
    }

    /** Shown in red. */
    public void sendFailure(Component message) {
        output(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void output(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
