// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (plain: game mode, permission, chat it was sent, menus; only what the mods call).
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

import standin.Network;

/**
 * A player on the server. What the server shows it is kept here: {@link #chat} (system messages,
 * command feedback) and {@link #overlay} (messages above the hotbar). Screens it opens and payloads
 * sent to it travel through {@link Network} to the client.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private boolean disconnected;
    private int containerCounter;
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> overlay = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public int permissionLevel() { return permissionLevel; }
    public GameType gameMode() { return gameMode; }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode.isCreative();
        getAbilities().mayfly = mode.isCreative() || mode == GameType.SPECTATOR;
        getAbilities().invulnerable = getAbilities().mayfly;
        getAbilities().mayBuild = !mode.isBlockPlacingRestricted();
        // Spectators are not set flying here; Minecraft's game-mode update turns flying on for
        // spectator mode.
        if (!getAbilities().mayfly) getAbilities().flying = false;
    }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    public void sendSystemMessage(Component message) { chat.add(message); }

    @Override
    public void sendOverlayMessage(Component message) { overlay.add(message); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, permissionLevel);
    }

    /**
     * Opens a menu: the provider makes the server side, the extra data is written for the client's
     * copy (MenuType factory), and PlayerContainerEvent.Open is posted.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        Network.openScreen(this, menu, provider.getDisplayName(), buf);
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu here and on the client. */
    public void closeContainer() {
        Network.closeScreen(this);
        doCloseContainer();
    }

    public void doCloseContainer() {
        // The closing menu's removed(player) is not called, unlike Minecraft, so the menu does not
        // get to return or drop what it holds.
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        containerMenu = inventoryMenu;
    }
}
