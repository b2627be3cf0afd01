/*
 * Registers the mod's payload channel and routes server-bound packets through one shared map from
 * payload type to handler. register binds every client-to-server type to a dispatch lambda that
 * looks up its handler only when a packet arrives, so onServer can be called before or after
 * registration. A packet whose type has no handler is logged at debug level and dropped.
 * Client-bound types are registered with their codecs only. dispatchServer runs the same handlers
 * directly for a payload built in code.
 */
package de.ixvenia.b7arsenal.core.net;

import de.ixvenia.b7arsenal.core.B7;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Channel registration plus a late-bound dispatch: server-bound packets resolve their handler,
 * bound via {@link #onServer}, when they arrive.
 */
public final class B7Network {
    /**
     * Passed to the registrar as the channel version, which NeoForge compares between the two
     * sides on connection.
     */
    public static final String VERSION = "1";

    /**
     * Keyed by payload type; a later onServer call for the same type replaces the earlier handler.
     */
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> SERVER = new ConcurrentHashMap<>();

    private B7Network() {}

    public static <T extends CustomPacketPayload> void onServer(CustomPacketPayload.Type<T> type,
            IPayloadHandler<T> handler) {
        SERVER.put(type, handler);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> IPayloadHandler<T> dispatch(CustomPacketPayload.Type<T> type) {
        // The lookup happens inside the lambda on each packet, not when register runs, which is
        // what allows late binding.
        return (payload, ctx) -> {
            IPayloadHandler<T> h = (IPayloadHandler<T>) SERVER.get(type);
            if (h != null) {
                h.handle(payload, ctx);
            } else {
                B7.LOG.debug("[B7 Arsenal] no server handler for {}", type.id());
            }
        };
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this "b7_arsenal" registrar and version.
        PayloadRegistrar r = event.registrar("b7_arsenal").versioned(VERSION);
        r.playToServer(ShootC2S.TYPE, ShootC2S.STREAM_CODEC, dispatch(ShootC2S.TYPE));
        r.playToServer(ReloadC2S.TYPE, ReloadC2S.STREAM_CODEC, dispatch(ReloadC2S.TYPE));
        r.playToServer(CancelReloadC2S.TYPE, CancelReloadC2S.STREAM_CODEC, dispatch(CancelReloadC2S.TYPE));
        r.playToServer(FireModeC2S.TYPE, FireModeC2S.STREAM_CODEC, dispatch(FireModeC2S.TYPE));
        r.playToServer(AimC2S.TYPE, AimC2S.STREAM_CODEC, dispatch(AimC2S.TYPE));
        r.playToServer(MeleeC2S.TYPE, MeleeC2S.STREAM_CODEC, dispatch(MeleeC2S.TYPE));
        r.playToServer(InspectC2S.TYPE, InspectC2S.STREAM_CODEC, dispatch(InspectC2S.TYPE));
        r.playToServer(ProneC2S.TYPE, ProneC2S.STREAM_CODEC, dispatch(ProneC2S.TYPE));
        r.playToServer(CraftC2S.TYPE, CraftC2S.STREAM_CODEC, dispatch(CraftC2S.TYPE));
        r.playToServer(RefitC2S.TYPE, RefitC2S.STREAM_CODEC, dispatch(RefitC2S.TYPE));

        // These client-bound types get a codec but no handler argument in this registration.
        r.playToClient(DefsSyncS2C.TYPE, DefsSyncS2C.STREAM_CODEC);
        r.playToClient(SkillRanksS2C.TYPE, SkillRanksS2C.STREAM_CODEC);
        r.playToClient(BenchLocksS2C.TYPE, BenchLocksS2C.STREAM_CODEC);
        r.playToClient(ShotFxS2C.TYPE, ShotFxS2C.STREAM_CODEC);
        r.playToClient(HitFeedbackS2C.TYPE, HitFeedbackS2C.STREAM_CODEC);
        r.playToClient(ImpactFxS2C.TYPE, ImpactFxS2C.STREAM_CODEC);
        r.playToClient(GunActionS2C.TYPE, GunActionS2C.STREAM_CODEC);
    }

    /** Runs the registered server handler for the payload directly. Returns true when a handler was
     *  found and run. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean dispatchServer(T payload, IPayloadContext ctx) {
        // Looks the handler up by the payload's own type(). Unlike the network path, a missing
        // handler returns false and logs nothing.
        IPayloadHandler<T> h = (IPayloadHandler<T>) SERVER.get(payload.type());
        if (h == null) {
            return false;
        }
        h.handle(payload, ctx);
        return true;
    }

    /** The sending player, cast to a server player. */
    public static ServerPlayer player(IPayloadContext ctx) {
        // The cast holds for server-bound payloads handled on the server; with a client-side
        // context it throws ClassCastException.
        return (ServerPlayer) ctx.player();
    }
}
