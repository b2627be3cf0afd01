package de.ixvenia.b7arsenal.port201;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;

/**
 * The 1.21 registry-backed buffer. Forge's plain {@code FriendlyByteBuf} has no {@link RegistryAccess}, so when
 * none was given {@link #registryAccess()} resolves the live {@link PortSides#registryAccess()} (server if one runs,
 * else client, else null).
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    /** Adapts a plain buffer; passes an existing {@link RegistryFriendlyByteBuf} through untouched. */
    public static RegistryFriendlyByteBuf wrap(ByteBuf buf) {
        // The pass-through keeps a registry access that was given explicitly, instead of swapping
        // it for the fallback lookup.
        return buf instanceof RegistryFriendlyByteBuf registryBuf
            ? registryBuf : new RegistryFriendlyByteBuf(buf, null);
    }

    /** The registries element codecs read/write against for this buffer. */
    public RegistryAccess registryAccess() {
        // This is resolved on every call, not cached, so a buffer created before a server starts
        // later sees that server's registries.
        return registryAccess != null ? registryAccess : PortSides.registryAccess();
    }
}
