// Stand-in for Minecraft's net.minecraft.client.Minecraft (plain, only what the mods call; the client helper extends it).
package net.minecraft.client;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/** The game client. In the stand-in it runs alongside the integrated server the host started. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private @Nullable MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    public @Nullable MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Host: the integrated server this client plays on. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) { singleplayerServer = server; }
}
