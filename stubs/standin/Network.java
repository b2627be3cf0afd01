// Stand-in for NeoForge's payload channel and the game connection between the integrated server and its one client.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jspecify.annotations.Nullable;

/**
 * Every payload travels as bytes: it is encoded with the codec registered for its type, decoded again,
 * and the copy is handed to the handler registered for the receiving side. Sending a type nobody
 * registered throws, as NeoForge does.
 * <ul>
 * <li>Client to server: {@link #sendToServer}; the copy is appended to {@link #SENT}, then the handler runs with the sending ServerPlayer as player().</li>
 * <li>Particles a level sends ({@link #sendParticles}) reach the client's particle providers the same way.</li>
 * <li>Server to client: only the client's own player ({@link #clientPlayer}) has a client here; what other
 * players are sent is kept per player in {@link #REMOTE}. What reaches the client is appended to
 * {@link #RECEIVED} (payloads, and {@link OpenScreen} for menus), then the client
 * handler registered for the payload type (RegisterClientPayloadHandlersEvent), if any, runs with
 * {@link #clientContextPlayer} as player(). A menu opened becomes the client's open menu and screen (MenuScreens);
 * a menu closed on either side closes on the other.</li>
 * </ul>
 */
public final class Network {
    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, @Nullable IPayloadHandler<?> handler) { }

    /** Particles the server sent: options (after their type's codec), position, count, spread and speed. */
    public record LevelParticles(ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) { }

    /** A menu the server opened for the client: its title, and the client's copy MenuType.create made from the extra data. */
    public record OpenScreen(Component title, AbstractContainerMenu clientMenu) { }

    private static final Map<Identifier, Channel> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Channel> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    private static final Random GAUSS = new Random();

    /** What the server received from the client, decoded, in arrival order. */
    public static final List<CustomPacketPayload> SENT = new ArrayList<>();
    /** What reached the client, decoded, in arrival order. */
    public static final List<Object> RECEIVED = new ArrayList<>();
    /** What reached the other players' clients (players without a client here), decoded, per player. */
    public static final Map<ServerPlayer, List<CustomPacketPayload>> REMOTE = new HashMap<>();
    /** The server player whose client this is. */
    public static @Nullable ServerPlayer clientPlayer;
    /** The client-side player handed to client handlers (the client helper sets its LocalPlayer). */
    public static @Nullable Player clientContextPlayer;

    private Network() {}

    public static void registerToServer(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        TO_SERVER.put(type.id(), new Channel(codec, handler));
    }

    public static void registerToClient(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        TO_CLIENT.put(type.id(), new Channel(codec, null));
    }

    public static void registerClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.containsKey(type.id()) || TO_CLIENT.containsKey(type.id());
    }

    public static void sendToServer(ServerPlayer from, CustomPacketPayload payload) {
        Channel channel = channel(TO_SERVER, payload);
        CustomPacketPayload received = travel(channel, payload);
        SENT.add(received);
        deliver(channel.handler(), received, from);
    }

    public static void sendToClient(ServerPlayer to, CustomPacketPayload payload) {
        CustomPacketPayload received = travel(channel(TO_CLIENT, payload), payload);
        if (to != clientPlayer) {
            REMOTE.computeIfAbsent(to, p -> new ArrayList<>()).add(received);
            return;
        }
        RECEIVED.add(received);
        deliver(CLIENT_HANDLERS.get(payload.type().id()), received, clientContextPlayer);
    }

    /**
     * Particles for a player: only the client's own player has a connection. The options travel as their
     * type's numeric id and the type's stream codec, as the particle packet carries them.
     */
    @SuppressWarnings("unchecked")
    public static boolean sendParticles(ServerPlayer to, ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        if (to != clientPlayer) return false;
        RegistryFriendlyByteBuf bytes = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ByteBufCodecs.VAR_INT.encode(bytes, BuiltInRegistries.PARTICLE_TYPE.getId(options.getType()));
        ((StreamCodec<RegistryFriendlyByteBuf, ParticleOptions>) options.getType().streamCodec()).encode(bytes, options);
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.byId(ByteBufCodecs.VAR_INT.decode(bytes));
        ParticleOptions copy = type.streamCodec().decode(bytes);
        if (bytes.isReadable()) throw new IllegalStateException(type + ": " + bytes.readableBytes() + " bytes left after decoding");
        RECEIVED.add(new LevelParticles(copy, x, y, z, count, xDist, yDist, zDist, speed));
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null) return true;
        // As the client handles the packet: count 0 is one particle moving by the offsets times speed,
        // otherwise count particles scattered by the offsets, each with a random motion of about speed.
        if (count == 0) {
            client.addParticle(copy, x, y, z, xDist * speed, yDist * speed, zDist * speed);
        }
        for (int i = 0; i < count; i++) {
            client.addParticle(copy, x + GAUSS.nextGaussian() * xDist, y + GAUSS.nextGaussian() * yDist, z + GAUSS.nextGaussian() * zDist,
                    GAUSS.nextGaussian() * speed, GAUSS.nextGaussian() * speed, GAUSS.nextGaussian() * speed);
        }
        return true;
    }

    /**
     * The client builds its copy of the menu with the menu type's factory from the bytes the server wrote, over the
     * inventory of {@link #clientContextPlayer}, whose open menu it becomes.
     */
    public static void openScreen(ServerPlayer to, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf data) {
        if (to != clientPlayer || clientContextPlayer == null) return;
        Player client = clientContextPlayer;
        AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, client.getInventory(), data);
        RECEIVED.add(new OpenScreen(title, clientMenu));
        client.containerMenu = clientMenu;
        Screen screen = MenuScreens.create(clientMenu, client.getInventory(), title);
        if (screen != null) Minecraft.getInstance().gui.setScreen(screen);
    }

    /** The server closed the player's menu: on the client the player is back on its inventory menu and the screen closes. */
    public static void closeScreen(ServerPlayer to) {
        if (to != clientPlayer || clientContextPlayer == null) return;
        clientContextPlayer.containerMenu = clientContextPlayer.inventoryMenu;
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** The client closed its menu screen: the server closes the menu without telling the client again. */
    public static void containerClosed() {
        if (clientPlayer != null) clientPlayer.doCloseContainer();
    }

    private static Channel channel(Map<Identifier, Channel> channels, CustomPacketPayload payload) {
        Channel channel = channels.get(payload.type().id());
        if (channel == null) throw new IllegalStateException("Unregistered payload " + payload.type().id() + " in this direction");
        return channel;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload travel(Channel channel, CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec();
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        CustomPacketPayload copy = codec.decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) throw new IllegalStateException(payload.type().id() + ": " + bytes.readableBytes() + " bytes left after decoding");
        return copy;
    }

    /**
     * The handler runs inside the send call itself, before sendToServer or sendToClient returns,
     * unlike NeoForge, where the payload crosses the connection and is handled later on the
     * receiving side.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(@Nullable IPayloadHandler<?> handler, CustomPacketPayload payload, @Nullable Player player) {
        if (handler == null) return;
        ((IPayloadHandler<CustomPacketPayload>) handler).handle(payload, new IPayloadContext() {
            @Override
            public Player player() { return player; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
