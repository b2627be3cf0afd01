package de.ixvenia.b7arsenal.port201;

import com.mojang.logging.LogUtils;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

/**
 * The fluent 1.21 payload registrar on top of {@code SimpleChannel}. Every payload travels through one message slot
 * of one channel, tagged with its type id. Both sides must name the SAME channel and version, or connecting fails.
 * {@link #create} always uses the channel path {@code main} and takes the version from the caller.
 *
 * <p>Registration must happen on BOTH sides before the channel is used.
 */
public final class PayloadRegistrar {

    /**
     * All logging in this file goes here. Every message carries the "[port201]" prefix.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Process-wide payload table keyed by payload type id. Static, so a payload registered through any registrar
     * encodes and decodes through every registrar's channel.
     */
    static final Map<ResourceLocation, Entry<?>> ENTRIES = new ConcurrentHashMap<>();

    private final ResourceLocation channelName;
    private final String version;
    /** Both sides' {@code NetworkRegistry} rules change together: off, a missing peer rejects the connection. */
    private boolean optional;
    /**
     * Volatile for the double-checked build in channel(): a thread that reads a non-null value
     * also sees the fully built channel with its message slot.
     */
    private volatile SimpleChannel channel;

    public PayloadRegistrar(ResourceLocation channelName, String version) {
        this.channelName = channelName;
        this.version = version;
    }

    public static PayloadRegistrar create(String modId, String version) {
        return new PayloadRegistrar(new ResourceLocation(modId, "main"), version);
    }

    /**
     * Lets the channel accept a peer that lacks it. Must be called before the first payload registers — the flag
     * feeds the {@code NetworkRegistry} rules baked into the channel.
     */
    public PayloadRegistrar optional() {
        // Once the channel exists its accept predicates are fixed, so a flag change after that
        // would never reach them.
        if (channel != null) {
            throw new IllegalStateException("[port201] optional() must be called before the first payload of "
                    + channelName);
        }
        optional = true;
        return this;
    }

    public ResourceLocation channelName() {
        return channelName;
    }

    public String version() {
        return version;
    }

    public boolean isOptional() {
        return optional;
    }

    /** The underlying channel, created (and its wire format committed) on first use. */
    public SimpleChannel channel() {
        // The volatile field is read once here, so the common path takes no lock.
        SimpleChannel built = channel;
        if (built == null) {
            synchronized (this) {
                built = channel;
                if (built == null) {
                    String ver = version;
                    // With optional set, a peer lacking the channel is also accepted. Otherwise
                    // only the exact version string passes, and the same rule is used for both
                    // sides' checks.
                    Predicate<String> accepted =
                        optional ? NetworkRegistry.acceptMissingOr(ver) : ver::equals;
                    built = NetworkRegistry.newSimpleChannel(channelName, () -> ver, accepted, accepted);
                    // One global message slot: payload ids never depend on write order between the two sides.
                    built.messageBuilder(Packet.class, 0)
                        .encoder(PayloadRegistrar::encode)
                        .decoder(PayloadRegistrar::decode)
                        .consumerMainThread(PayloadRegistrar::handle)
                        .add();
                    // This is published only after the message slot is added, so another thread
                    // never gets a channel without its encoder, decoder and handler.
                    channel = built;
                }
            }
        }
        return built;
    }

    /** A client-to-server payload (1.21 {@code playToServer}). */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
        CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler) {
        // add() throws on a duplicate id before the handler is stored, so a second registration
        // never replaces the first handler.
        Entry<T> entry = add(type, codec, true, false);
        entry.serverHandler = handler;
        return this;
    }

    /** A server-to-client payload (1.21 {@code playToClient}) together with its client handler. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
        CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler) {
        Entry<T> entry = add(type, codec, false, true);
        entry.clientHandler = handler;
        return this;
    }

    /** A server-to-client payload whose handler is attached later via {@link #setClientHandler}. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
        CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // The client handler stays null until setClientHandler runs. Until then dispatch drops
        // these packets and logs one warning.
        add(type, codec, false, true);
        return this;
    }

    /** Both-ways payload; the same handler runs on receipt from either side. */
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(
        CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler) {
        Entry<T> entry = add(type, codec, true, true);
        entry.serverHandler = handler;
        entry.clientHandler = handler;
        return this;
    }

    /**
     * Attaches the client handler for a {@link #playToClient} payload. It is a plain field store, read at packet
     * time, so it can be called from client-only code.
     */
    public static <T extends CustomPacketPayload> void setClientHandler(
        CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        // This is a static lookup, so it finds a payload registered through any registrar.
        Entry<?> entry = ENTRIES.get(type.id());
        // Only server-bound payloads are rejected. A bidirectional payload passes, and its client
        // handler is replaced while its server handler stays the same.
        if (entry == null || !entry.toClient) {
            throw new IllegalStateException("[port201] payload " + type.id() + " is not registered as client-bound");
        }
        @SuppressWarnings("unchecked")
        Entry<T> typed = (Entry<T>) entry;
        typed.clientHandler = handler;
    }

    /** Whether {@code type} was registered through any {@code PayloadRegistrar}. */
    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return ENTRIES.containsKey(type.id());
    }

    private <T extends CustomPacketPayload> Entry<T> add(CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec, boolean toServer, boolean toClient) {
        Entry<T> entry = new Entry<>(this, type, codec, toServer, toClient);
        // putIfAbsent makes the duplicate check atomic. Ids are global, so the same id registered
        // by two different registrars also throws.
        if (ENTRIES.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalStateException("[port201] payload " + type.id() + " registered twice");
        }
        // The first registration builds the channel, and from then on optional() throws.
        channel();
        return entry;
    }

    /** The entry backing {@code payload}, checked against the direction it was handed to. */
    static Entry<?> entry(CustomPacketPayload payload, boolean toServer) {
        Entry<?> entry = ENTRIES.get(payload.type().id());
        if (entry == null) {
            throw new IllegalArgumentException("[port201] payload " + payload.type().id() + " is not registered");
        }
        // toServer picks which flag must be set. A bidirectional entry passes in both directions.
        if (toServer ? !entry.toServer : !entry.toClient) {
            throw new IllegalArgumentException("[port201] payload " + payload.type().id()
                + " is not registered " + (toServer ? "client->server" : "server->client"));
        }
        return entry;
    }

    /**
     * Encodes {@code payload} into {@code buffer} in the exact framing the channel uses — the {@code ResourceLocation}
     * type id, then the registered {@code StreamCodec}.
     *
     * @throws io.netty.handler.codec.EncoderException unregistered payloads; the framing has nothing to encode them
     *     with
     */
    public static void writePayload(CustomPacketPayload payload, FriendlyByteBuf buffer) {
        encode(new Packet(payload), buffer);
    }

    /**
     * The inverse of {@link #writePayload}: reconstructs a payload from the same framing.
     *
     * @throws io.netty.handler.codec.DecoderException when the type id was never registered
     */
    public static CustomPacketPayload readPayload(FriendlyByteBuf buffer) {
        return decode(buffer).payload();
    }

    // ---- Forge message callbacks -----------------------------------------------------------------------------

    private static void encode(Packet packet, FriendlyByteBuf buffer) {
        ResourceLocation id = packet.payload().type().id();
        Entry<?> entry = ENTRIES.get(id);
        // The check runs before anything is written, so an unregistered payload leaves the buffer
        // untouched.
        if (entry == null) {
            throw new EncoderException("[port201] unregistered payload " + id);
        }
        // The id goes first because decode reads it back to choose the entry before any codec
        // runs.
        buffer.m_130085_(id);
        @SuppressWarnings("unchecked")
        Entry<CustomPacketPayload> typed = (Entry<CustomPacketPayload>) entry;
        // A plain buffer is wrapped with no registry access, so codecs that ask for one get
        // PortSides.registryAccess() at that moment.
        typed.codec.encode(RegistryFriendlyByteBuf.wrap(buffer), packet.payload());
    }

    private static Packet decode(FriendlyByteBuf buffer) {
        ResourceLocation id = buffer.m_130281_();
        Entry<?> entry = ENTRIES.get(id);
        // An unknown id stops here, and the bytes after it are left unread.
        if (entry == null) {
            throw new DecoderException("[port201] unknown payload " + id);
        }
        CustomPacketPayload payload = entry.codec.decode(RegistryFriendlyByteBuf.wrap(buffer));
        return new Packet(payload);
    }

    private static void handle(Packet packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The packet is marked handled up front, so this also covers payloads that are later
        // dropped, have no handler, or whose handler throws.
        context.setPacketHandled(true);
        CustomPacketPayload payload = packet.payload();
        Entry<?> entry = ENTRIES.get(payload.type().id());
        // The side comes from the Forge context, not the payload, so a bidirectional payload picks
        // its handler by where it arrived.
        boolean fromClient = context.getDirection() == NetworkDirection.PLAY_TO_SERVER;
        if (entry == null || (fromClient ? !entry.toServer : !entry.toClient)) {
            // Payloads that are not registered for the direction they arrived in are dropped.
            LOGGER.warn("[port201] dropped payload {} received in the wrong direction ({})",
                payload.type().id(), context.getDirection());
            return;
        }
        // The context carries the entry's own registrar, so reply() sends on the channel this
        // payload was registered through.
        entry.dispatch(payload, new Context(context, entry.registrar), fromClient);
    }

    /** Wire wrapper carrying one payload through the channel's single message slot. */
    record Packet(CustomPacketPayload payload) {
    }

    /** The registered form of one payload type. */
    static final class Entry<T extends CustomPacketPayload> {

        final PayloadRegistrar registrar;
        final CustomPacketPayload.Type<T> type;
        final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        final boolean toServer;
        final boolean toClient;
        /** Attached after construction (a {@code playToClient} handler may be set later). */
        volatile IPayloadHandler<T> serverHandler;
        volatile IPayloadHandler<T> clientHandler;
        /** Warns once instead of on every packet when a handler was never attached. */
        private volatile boolean missingWarned;

        Entry(PayloadRegistrar registrar, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, boolean toServer, boolean toClient) {
            this.registrar = registrar;
            this.type = type;
            this.codec = codec;
            this.toServer = toServer;
            this.toClient = toClient;
        }

        /**
         * Runs on the main thread because the slot was registered with consumerMainThread.
         */
        void dispatch(CustomPacketPayload payload, IPayloadContext context, boolean fromClient) {
            IPayloadHandler<T> handler = fromClient ? serverHandler : clientHandler;
            if (handler == null) {
                if (!missingWarned) {
                    missingWarned = true;
                    LOGGER.warn("[port201] no {} handler for payload {}", fromClient ? "server" : "client", type.id());
                }
                return;
            }
            try {
                @SuppressWarnings("unchecked")
                T typed = (T) payload;
                handler.handle(typed, context);
            } catch (RuntimeException e) {
                // Handler failures are logged here instead of propagating into Forge's packet handling.
                LOGGER.error("[port201] payload handler {} failed", type.id(), e);
            }
        }
    }

    /** The {@link IPayloadContext} over one Forge context, created per packet. */
    static final class Context implements IPayloadContext {

        private final NetworkEvent.Context context;
        private final PayloadRegistrar registrar;

        Context(NetworkEvent.Context context, PayloadRegistrar registrar) {
            this.context = context;
            this.registrar = registrar;
        }

        @Override
        public Player player() {
            // Only packets received on the server have a sender.
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                return sender;
            }
            // A client-bound packet belongs to the client's own player (absent until the client world exists).
            return context.getDirection().getReceptionSide().isClient() ? PortSides.clientPlayer() : null;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return context.enqueueWork(task);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            // Forge's enqueueWork only accepts a Runnable, so the result is bridged through this future.
            CompletableFuture<T> result = new CompletableFuture<>();
            // A throwing task completes the future exceptionally instead of throwing out of the
            // enqueued work.
            context.enqueueWork(() -> {
                try {
                    result.complete(task.get());
                } catch (Throwable throwable) {
                    result.completeExceptionally(throwable);
                }
            });
            return result;
        }

        @Override
        public PacketFlow flow() {
            // Every direction other than PLAY_TO_SERVER counts as client-bound.
            return context.getDirection() == NetworkDirection.PLAY_TO_SERVER
                ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            // Rejects a payload that is not registered for the reply's direction before sending it.
            PayloadRegistrar.entry(payload, flow() == PacketFlow.CLIENTBOUND);
            // A reply to a CLIENTBOUND packet travels to the server, which is why the check above
            // passes toServer = true for it.
            registrar.channel().reply(new Packet(payload), context);
        }

        @Override
        public void disconnect(Component reason) {
            context.getNetworkManager().m_129507_(reason);
        }

        @Override
        public Connection connection() {
            return context.getNetworkManager();
        }

        @Override
        public NetworkEvent.Context forgeContext() {
            return context;
        }
    }
}
