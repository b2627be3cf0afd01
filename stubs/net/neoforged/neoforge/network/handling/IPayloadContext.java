// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (plain, only what the mods call).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player it came from (server) or the client's own player. */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the main thread; the stand-in host has only that thread, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
