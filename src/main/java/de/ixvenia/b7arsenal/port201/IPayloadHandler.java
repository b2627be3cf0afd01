package de.ixvenia.b7arsenal.port201;

/**
 * Port-201 substitute for NeoForge's {@code IPayloadHandler<T extends CustomPacketPayload>}: a single
 * {@code (payload, context)} functional interface.
 */
@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    /**
     * Single abstract method, so handlers can be given as lambdas or method references.
     */
    void handle(T payload, IPayloadContext context);
}
