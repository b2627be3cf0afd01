// Stand-in for the game launcher, NeoForge's mod loader and the integrated server of a single-player client.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the three mods on the stand-ins the way a single-player client does, and keeps them running.
 *
 * <p>The start, once per JVM ({@link #get()}):
 * <ol>
 * <li>a mod bus (the real net.neoforged:bus) and a ModContainer per mod; each mod's {@code @Mod} classes are
 * constructed by name, common ones first, then the {@code dist = CLIENT} ones; a class not on the class path
 * is logged and skipped. Other mods' stand-in entry points ({@link #OTHER_MODS}) are constructed only when
 * -Dstandin.mods names them. {@code @EventBusSubscriber} classes on the class path get their static
 * {@code @SubscribeEvent} methods registered (mod-bus events on their mod's bus, others on the game bus).</li>
 * <li>RegisterEvent per registry on every mod bus (deferred registers fill the registries), then
 * RegisterPayloadHandlersEvent, the client's registration events (see {@link Client}: client payload handlers, particle
 * providers, key mappings, GUI layers, menu screens, item models, client extensions, client reload
 * listeners, which run over the class-path assets); then every registered config loads (values hold their
 * defaults).</li>
 * <li>the integrated server: an overworld with a stone floor at y {@value #FLOOR_Y} for x and z in
 * -{@value #FLOOR_RADIUS}..{@value #FLOOR_RADIUS}; damage types from data/*&#47;damage_type, structures,
 * structure sets and loot tables from data/*&#47;worldgen/structure, worldgen/structure_set and loot_table, tags from
 * data/*&#47;tags/&lt;registry&gt;, then AddServerReloadListenersEvent and each listener run over the class-path
 * data (NeoForge's own first: the global loot modifiers, CommonHooks.LOOT_MODIFIERS); RegisterCommandsEvent; LevelEvent.Load; ServerStartedEvent.</li>
 * <li>one player, "Player" (operator, survival, standing on the floor at 0.5 / 0.5), logs in: the client gets
 * its LocalPlayer (same entity id and UUID) in a ClientLevel, then OnDatapackSyncEvent, PlayerLoggedInEvent.</li>
 * </ol>
 *
 * <p>API for tests and the helpers that build on the host:
 * <ul>
 * <li>{@link #get()}: the started host; {@link #server()}, {@link #level()}, {@link #player()},
 * {@link #mod(String)} (its container and bus).</li>
 * <li>{@link #command(String)}: runs "/..." as the player and returns the chat lines it produced.</li>
 * <li>{@link #tick(int)}: game ticks; each is a server tick (the clock of Util.getMillis() moves 50 ms; levels
 * tick with LevelTickEvent.Pre/Post, then the player with PlayerTickEvent.Pre/Post), then a client tick and one
 * render frame ({@link Client#tick()}, {@link Client#frame()}).</li>
 * <li>{@link #useBlock(BlockPos)}: the player uses a block, as the server does on the client's use packet.</li>
 * <li>{@link #use(InteractionHand)}: a right click with the item in that hand, as the game handles it;
 * {@link #anvil(ItemStack, ItemStack)}: two stacks put into an anvil; {@link #tooltip(ItemStack, boolean)}: the
 * lines an item adds to its tooltip.</li>
 * <li>{@link #rollLoot(Identifier)}: rolls a loot table (an absent one gives nothing) in the overworld, then the
 * global loot modifiers apply, as when a chest of that table is filled.</li>
 * <li>{@link #sendToServer(CustomPacketPayload)}: a payload as the client sends it: encoded and decoded through
 * its registered StreamCodec, then handed to its registered server handler, context player() = the player.</li>
 * <li>{@link #received(Class)}: what reached the client (see {@link Network}): S2C
 * payloads (after their codec, and after the client handler registered for them, if any) and opened screens;
 * {@link Network#SENT}: what reached the server from the client (C2S payloads after their codec).</li>
 * <li>{@link #client()}, the client as a player drives it ({@link Client}): {@code key(name)} (a registered
 * KeyMapping, e.g. "key.attack", "key.use", "key.sneak", "key.b7_arsenal.reload"), {@code press(key)} /
 * {@code release(key)} (input events, down state and queued clicks as the game's input handlers do),
 * {@code scroll(dy)}, {@code moveMouse(dx, dy)}, {@code mouseAt(x, y)} (the cursor an open screen sees: a
 * mouse key pressed clicks there), {@code openConfigScreen(mod)} (the mod list's config button),
 * {@code tick()}, {@code frame()}; and what the last frame showed: {@code gui()} (the recording
 * GuiGraphicsExtractor: {@code texts()}, {@code drawn()} with the GUI layer of each, null for the open
 * screen), {@code fov()}, {@code cameraAngles()}, {@code submitted()} (recorded geometry). The rest of
 * the client's state is in {@code Minecraft.getInstance()}: player, level (its particles and local sounds),
 * gui (open screen, HUD hidden), options, sound manager (sounds played).</li>
 * <li>{@link #respawn()}: the player (dead: its health reached 0 and LivingDeathEvent was posted) comes back;
 * {@link #changeDimension(ResourceKey)}: it goes to another dimension.</li>
 * <li>{@link #stop()}: the client logs out (ClientPlayerNetworkEvent.LoggingOut), the player leaves the server,
 * LevelEvent.Unload, ServerStoppedEvent.</li>
 * </ul>
 * {@link #main} does the same from standard input: a line starting with "/" runs as the player's command and
 * its feedback is printed; one game tick (server, client, frame) follows every line; end of input stops the server.
 */
public final class Host {
    static {
        // The event bus logs through log4j-api; its simple logger spares the "no implementation" warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static final int FLOOR_Y = 64;
    public static final int FLOOR_RADIUS = 16;
    private static final Logger LOG = LoggerFactory.getLogger(Host.class);
    /** Mod id, then its @Mod classes: common first, then dist = CLIENT. */
    private static final String[][] MODS = {
            {"b7_arsenal", "de.ixvenia.b7arsenal.B7Arsenal", "de.ixvenia.b7arsenal.client.B7ArsenalClient"},
            {"b7_blood", "de.ixvenia.dtcblood.DtcBlood", "de.ixvenia.dtcblood.client.DtcBloodClient"},
            {"b7_wild", "de.ixvenia.b7wild.B7Wild"},
    };
    /** Other mods' stand-in entry points, constructed only when -Dstandin.mods names them. */
    private static final String[][] OTHER_MODS = {
            {"b7_settlements", "de.sevendaystocraft.settlements.Settlements"},
            {"b7_survival", "com.dtc.survival.DtcSurvival"},
    };
    private static final String SUBSCRIBER = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
    private static Host instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private final Client client = new Client();

    private Host() {}

    /** The host, started (steps 1-4) on first call. */
    public static synchronized Host get() {
        if (instance == null) {
            Host host = new Host();
            host.loadMods();
            host.registerAll();
            host.startServer();
            host.logIn();
            instance = host;
        }
        return instance;
    }

    public MinecraftServer server() { return server; }
    public ServerLevel level() { return level; }
    public ServerPlayer player() { return player; }

    /** The client side: input, frames and what they drew (see {@link Client}). */
    public Client client() { return client; }

    /** The container (id, event bus, configs) of a loaded mod. */
    public ModContainer mod(String modId) { return mods.get(modId); }

    /** Runs the command line ("/..." or without the slash) as the player; returns the chat lines it added. */
    public List<String> command(String line) {
        int before = player.chat.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        return player.chat.subList(before, player.chat.size()).stream().map(Component::getString).toList();
    }

    /** Game ticks: each is a server tick, then a client tick and one render frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
            client.frame();
        }
    }

    /**
     * The player uses the block at pos with the main hand, hitting its top face: PlayerInteractEvent.RightClickBlock,
     * then, unless cancelled, the block's useWithoutItem (no held item's useOn runs first).
     */
    public InteractionResult useBlock(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        // A cancelled RightClickBlock gives PASS in this stub. The game's server-side handling of
        // a cancelled RightClickBlock returns the event's cancellation result instead.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit)).isCanceled()) return InteractionResult.PASS;
        return level.getBlockState(pos).useWithoutItem(level, player, hit);
    }

    public List<ItemStack> rollLoot(Identifier table) {
        LootTable loot = BuiltInRegistries.lookup(Registries.LOOT_TABLE).getOptional(table).orElse(LootTable.EMPTY);
        return loot.getRandomItems(new LootContext(level, level.getRandom(), table));
    }

    public void sendToServer(CustomPacketPayload payload) { Network.sendToServer(player, payload); }

    /**
     * The player right-clicks with the item in that hand (nothing happens with an empty hand):
     * PlayerInteractEvent.RightClickItem is posted; if a listener cancels it, its cancellation result is the
     * answer, otherwise the item's use().
     */
    public InteractionResult use(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : stack.getItem().use(level, player, hand);
    }

    /** The player puts two stacks into an anvil: AnvilUpdateEvent is posted; false when cancelled (no output). */
    public boolean anvil(ItemStack left, ItemStack right) {
        return !NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, player)).isCanceled();
    }

    /** The lines the stack's item adds to its tooltip (below the name), with or without shift held, as text. */
    public List<String> tooltip(ItemStack stack, boolean shiftDown) {
        List<String> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> lines.add(line.getString()), () -> shiftDown);
        return lines;
    }

    /** What reached the client so far, of the given type, in order. */
    public <T> List<T> received(Class<T> type) {
        return Network.RECEIVED.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** As the game's respawn: the player is back in the overworld at the spawn point with full health, then PlayerRespawnEvent. */
    public void respawn() {
        // The same ServerPlayer object goes back into the level here, and no PlayerEvent.Clone is
        // posted. The game's respawn builds a new ServerPlayer, copies the old player's data into
        // it and posts PlayerEvent.Clone before PlayerRespawnEvent.
        level.addFreshEntity(player);
        player.setPos(0.5, FLOOR_Y + 1, 0.5);
        player.setHealth(player.getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** As a portal: the player moves into that dimension's level (an empty one, loaded on first use), then PlayerChangedDimensionEvent. */
    public void changeDimension(ResourceKey<Level> to) {
        ServerLevel target = server.getLevel(to);
        if (target == null) {
            server.addLevel(target = new ServerLevel(server, to));
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(target));
        }
        // No EntityTravelToDimensionEvent is posted before the move, so no listener can cancel it
        // and the player always arrives. In the game, that event comes first and can stop the
        // change of dimension.
        target.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /**
     * Unlike a server shutting down in the game, no ServerStoppingEvent comes before
     * ServerStoppedEvent and nothing is saved. Only the overworld gets LevelEvent.Unload, not the
     * levels that changeDimension added.
     */
    public void stop() {
        client.logOut();
        server.getPlayerList().remove(player);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        LOG.info("[Host] server stopped");
    }

    /** Reads commands from standard input until it ends (one game tick after each line), then stops. */
    public static void main(String[] args) throws IOException {
        Host host = get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.startsWith("/")) {
                System.out.println(line);
                host.command(line).forEach(text -> System.out.println("  " + text));
            }
            host.tick(1);
        }
        host.stop();
    }

    // 1. mods

    private void loadMods() {
        List<String[]> load = new ArrayList<>(List.of(MODS));
        for (String[] mod : OTHER_MODS) if (ModList.get().isLoaded(mod[0])) load.add(mod);
        for (String[] mod : load) {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(mod[0], bus);
            mods.put(mod[0], container);
            ModList.get().add(mod[0]);
            for (String className : Arrays.copyOfRange(mod, 1, mod.length)) construct(className, container);
        }
        for (Class<?> type : subscriberClasses()) registerSubscriber(type);
    }

    private static void construct(String className, ModContainer container) {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException absent) {
            LOG.info("[Host] {} is not on the class path; skipped", className);
            return;
        }
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = constructor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container
                    : p == Dist.class ? Dist.CLIENT : null;
            if (args[i] == null) throw new IllegalStateException(className + ": cannot supply a " + p.getName());
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + className, e);
        }
        LOG.info("[Host] constructed mod {} ({})", type.getAnnotation(Mod.class).value(), className);
    }

    /** Classes under de/ixvenia in the class-path directories whose bytes name the EventBusSubscriber annotation. */
    private static Set<Class<?>> subscriberClasses() {
        Set<Class<?>> out = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = Host.class.getClassLoader().getResources("de/ixvenia");
            while (roots.hasMoreElements()) {
                Path dir = Path.of(URI.create(roots.nextElement().toString()));
                Path base = dir.getParent().getParent();
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                        addIfSubscriber(base.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f), out);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static void addIfSubscriber(String path, byte[] bytes, Set<Class<?>> out) {
        if (!new String(bytes, StandardCharsets.ISO_8859_1).contains(SUBSCRIBER)) return;
        try {
            Class<?> type = Class.forName(path.substring(0, path.length() - ".class".length()).replace('/', '.'), false, Host.class.getClassLoader());
            if (type.isAnnotationPresent(EventBusSubscriber.class)) out.add(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void registerSubscriber(Class<?> type) {
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (!List.of(subscriber.value()).contains(Dist.CLIENT)) return;
        ModContainer container = mods.get(subscriber.modid());
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || !Modifier.isStatic(m.getModifiers())) continue;
            Class<? extends Event> eventType = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? container.getEventBus() : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class<Event>) eventType, event -> {
                try {
                    m.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        LOG.info("[Host] registered event subscriber {} for {}", type.getName(), subscriber.modid());
    }

    // 2. registration

    private void registerAll() {
        for (Registry<?> registry : BuiltInRegistries.all()) postToMods(new RegisterEvent(registry));
        postToMods(new RegisterPayloadHandlersEvent());
        client.register(this::postToMods);
        for (ModContainer container : mods.values()) {
            for (ModConfig config : container.getConfigs()) config.spec().load();
        }
    }

    private void postToMods(Event event) {
        for (ModContainer container : mods.values()) container.getEventBus().post(event);
    }

    // 3. server

    private void startServer() {
        server = new MinecraftServer();
        Minecraft.getInstance().setSingleplayerServer(server);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) level.setBlockAndUpdate(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState());
        }
        ClasspathResources data = new ClasspathResources("data");
        loadDamageTypes(data);
        loadRegistry(data, Registries.STRUCTURE, Structure.CODEC);
        loadRegistry(data, Registries.STRUCTURE_SET, StructureSet.CODEC);
        loadRegistry(data, Registries.LOOT_TABLE, LootTable.CODEC);
        loadTags(data);
        AddServerReloadListenersEvent reload = new AddServerReloadListenersEvent();
        reload.addListener(Identifier.fromNamespaceAndPath("neoforge", "loot_modifiers"), CommonHooks.LOOT_MODIFIERS);
        NeoForge.EVENT_BUS.post(reload);
        reload.listeners().values().forEach(listener -> listener.reload(data));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOG.info("[Host] server started");
    }

    private static void loadDamageTypes(ClasspathResources data) {
        // Only message_id and exhaustion are read here, and a missing exhaustion gives 0. The
        // game's DamageType codec requires exhaustion and also reads scaling, effects and
        // death_message_type, which this stub never reads from the file.
        jsonFiles(data, "damage_type").forEach((id, json) -> BuiltInRegistries.DAMAGE_TYPE.register(id,
                new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0f)));
    }

    /** data/&lt;ns&gt;/&lt;registry path&gt;/&lt;id&gt;.json decoded into the registry, unless its neoforge:conditions fail. */
    private static <T> void loadRegistry(ClasspathResources data, ResourceKey<Registry<T>> key, Codec<T> codec) {
        jsonFiles(data, key.identifier().getPath()).forEach((id, json) -> {
            if (json.has("neoforge:conditions") && !conditionsHold(json.getAsJsonArray("neoforge:conditions"))) return;
            BuiltInRegistries.lookup(key).register(id, codec.decode(json).getOrThrow());
        });
    }

    /** Only the condition the data uses: neoforge:mod_loaded. */
    private static boolean conditionsHold(Iterable<JsonElement> conditions) {
        for (JsonElement c : conditions) {
            JsonObject condition = c.getAsJsonObject();
            // Any condition type other than neoforge:mod_loaded throws here. NeoForge also defines
            // other condition types, such as not, and, or, and tag_empty, and evaluates them when
            // loading data.
            if (!condition.get("type").getAsString().equals("neoforge:mod_loaded")) {
                throw new IllegalArgumentException("Unsupported condition " + condition);
            }
            if (!ModList.get().isLoaded(condition.get("modid").getAsString())) return false;
        }
        return true;
    }

    /** data/&lt;ns&gt;/tags/&lt;registry path&gt;/&lt;tag&gt;.json for every registry; "#tag" entries are expanded. */
    private static void loadTags(ClasspathResources data) {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            Map<Identifier, List<String>> raw = new HashMap<>();
            // Only one file per tag id is read here, since jsonFiles keys its result by id. The
            // "replace" flag and "required": false are ignored, so an optional entry is bound like
            // a required one. The game merges same-id tag files from all packs and drops optional
            // entries that are missing.
            jsonFiles(data, "tags/" + registry.key().identifier().getPath()).forEach((tag, json) -> {
                List<String> values = new ArrayList<>();
                for (JsonElement v : json.getAsJsonArray("values")) {
                    values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
                raw.put(tag, values);
            });
            Map<Identifier, Set<Identifier>> resolved = new HashMap<>();
            for (Identifier tag : raw.keySet()) resolved.put(tag, expand(tag, raw, new LinkedHashSet<>()));
            registry.bindTags(resolved);
        }
    }

    private static Set<Identifier> expand(Identifier tag, Map<Identifier, List<String>> raw, Set<Identifier> seen) {
        Set<Identifier> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (String v : raw.getOrDefault(tag, List.of())) {
            if (v.startsWith("#")) out.addAll(expand(Identifier.tryParse(v.substring(1)), raw, seen));
            else out.add(Identifier.tryParse(v));
        }
        return out;
    }

    /** The JSON objects of data/&lt;ns&gt;/&lt;dir&gt;/&lt;path&gt;.json, by id &lt;ns&gt;:&lt;path&gt;, in the pack's order. */
    private static Map<Identifier, JsonObject> jsonFiles(ClasspathResources data, String dir) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        for (var e : data.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            try (Reader reader = e.getValue().openAsReader()) {
                out.put(e.getKey().withPath(p -> p.substring(dir.length() + 1, p.length() - ".json".length())),
                        JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return out;
    }

    // 4. login

    private void logIn() {
        player = new ServerPlayer(server, level, "Player", 4);
        player.setPos(0.5, FLOOR_Y + 1, 0.5);
        Network.clientPlayer = player;
        client.logIn(player, level);
        server.getPlayerList().placeNewPlayer(player);
        LOG.info("[Host] {} logged in", player.getScoreboardName());
    }
}
