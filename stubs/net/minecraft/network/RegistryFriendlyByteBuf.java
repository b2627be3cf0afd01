// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (plain: a FriendlyByteBuf; no registry access held).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
