/*
 * Builds the typed identifiers for the mod's network payloads, each in the mod's own namespace
 * through B7.id.
 */
package de.ixvenia.b7arsenal.core.net;

import de.ixvenia.b7arsenal.core.B7;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Payload types of the mod's channel. */
final class Payloads {
    private Payloads() {}

    /**
     * The payload type {@code b7_arsenal:<path>}; the record it belongs to is inferred from the
     * field it is assigned to.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(B7.id(path));
    }
}
