// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (plain, only what the mods call).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Who runs a command: a player (or the server), with a permission level; feedback goes to the player's chat. */
public class CommandSourceStack {
    private static final Logger LOG = LoggerFactory.getLogger(CommandSourceStack.class);

    private final @Nullable ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** Feedback to the source; with broadcast, other operators see it too (and the server log). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // No game rule is checked here, whereas in Minecraft the sendCommandFeedback and
        // logAdminCommands rules decide who sees this feedback and whether it is logged.
        Component text = message.get();
        if (player != null) player.sendSystemMessage(text);
        if (!broadcastToOps) return;
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            if (op != player && op.permissionLevel() >= Commands.LEVEL_GAMEMASTERS) op.sendSystemMessage(text);
        }
        LOG.info("[{}: {}]", player != null ? player.getScoreboardName() : "Server", text.getString());
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        else LOG.warn(message.getString());
    }
}
