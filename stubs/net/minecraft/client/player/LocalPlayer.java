// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (plain: the client's own player; only what the mods call).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

import standin.Network;

/** The player this client controls. It carries the entity id and UUID of its ServerPlayer. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name, int id, UUID uuid) {
        super(level, name, uuid);
        setId(id);
    }

    /** Closes the open menu: the server is told, the player is back on its inventory menu. */
    public void closeContainer() {
        Network.containerClosed();
        containerMenu = inventoryMenu;
    }
}
