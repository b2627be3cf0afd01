// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor (plain: payloads from the client player to the server).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Network;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Sends each payload through its codec to its server handler, as the connected client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Network.sendToServer(Network.clientPlayer, payload);
        for (CustomPacketPayload p : more) Network.sendToServer(Network.clientPlayer, p);
    }
}
