package de.ixvenia.b7arsenal.port201;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Port-201 substitute for NeoForge's {@code IPayloadContext}, exposing the receiving side's player,
 * connection and flow alongside the underlying Forge {@link NetworkEvent.Context}.
 */
public interface IPayloadContext {

    /** The player associated with the receiving side. */
    Player player();

    /** Queue {@code task} for execution (NeoForge "enqueue work"). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Queue {@code task} for execution and get its value back. */
    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Which direction this packet travelled ({@link PacketFlow#SERVERBOUND} for server-bound payloads). */
    PacketFlow flow();

    /** Send {@code payload} back to the sender. */
    void reply(CustomPacketPayload payload);

    /** Close the connection with {@code reason}. */
    void disconnect(Component reason);

    /** The connection the packet arrived on. */
    Connection connection();

    /** The underlying Forge context. */
    NetworkEvent.Context forgeContext();
}
