package de.ixvenia.b7arsenal.port201;

import net.minecraft.resources.ResourceLocation;

/**
 * Port-201 substitute for NeoForge's {@code CustomPacketPayload}: a payload exposes its
 * {@link Type}, which wraps the payload's {@link ResourceLocation} id.
 */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** Mirrors NeoForge {@code CustomPacketPayload.Type}: a thin {@link ResourceLocation} wrapper. */
    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        // The id string is parsed as "namespace:path". Without a colon the namespace is minecraft.
        return new Type<>(new ResourceLocation(id));
    }

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
