// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (plain, only what the mods call).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's packet; its type names the channel its codec and handlers are registered under. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) { }
}
