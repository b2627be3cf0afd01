/*
 * Keeps typed attachment values for game objects in a Store, a capability-backed map from
 * attachment type to value, and keeps those values saved and mirrored to clients. init registers
 * the capability and the event listeners once. The attach handlers then give each entity, level
 * chunk, level and block entity a Store, while proto chunks get one in a weak side map that
 * onChunkLoad hands to the new level chunk at the same position. getData, setData and removeData
 * read or change a store, mark chunks and block entities for saving and, for synced types on
 * entities, send a SyncPayload to the players found by targets. The clone, start-tracking, login,
 * respawn and dimension-change handlers copy or resend values so new player objects and clients
 * stay consistent.
 */
package de.ixvenia.b7arsenal.port201;

import com.mojang.logging.LogUtils;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Attachment data ({@code getData}/{@code setData}/{@code syncData}) for entities,
 * levels, chunks and block entities, backed by a Forge capability store.
 *
 * <ul>
 *   <li><b>get</b> lazily creates and <b>writes back</b> the default value.</li>
 *   <li>mutations mark block entities dirty and mark chunks needing save;</li>
 *   <li><b>synced</b> attachments are broadcast automatically on {@code setData}/
 *       {@code removeData} and on {@link #syncData}.</li>
 *   <li><b>copyOnDeath</b> decides whether a serializable attachment is copied on a
 *       death clone; non-death clones copy all serializable attachments.</li>
 *   <li>serialization under the attachment id, plus synchronization on start
 *       tracking, login, respawn and dimension change.</li>
 * </ul>
 *
 * Owners: {@link Entity}, {@link LevelChunk}, {@link Level} and {@link BlockEntity}
 * acquire a capability store. A {@link ProtoChunk} keeps its store in a separate
 * map keyed by the proto chunk; it is serialized into {@link ChunkDataEvent} and
 * handed over to the freshly loaded {@code LevelChunk} of the same position, so the
 * attachments survive the generation lifecycle.
 */
public final class Attachments {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Obtained from a capability token; it resolves to the Store capability once the
     * RegisterCapabilitiesEvent listener added in registerCapability has run.
     */
    public static final Capability<Store> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    /**
     * Separate from INIT so the mod-bus listener is added only once, even if registerCapability is
     * reached by more than one path.
     */
    private static final AtomicBoolean CAP_REGISTERED = new AtomicBoolean();
    private static final AtomicBoolean INIT = new AtomicBoolean();

    /**
     * Stays null until init runs; attach, the chunk data handlers and proto store creation all do
     * nothing while it is null.
     */
    private static ResourceLocation capabilityId;
    /**
     * Null when init got no registrar; syncData and sendAllSynced then return at once, and
     * SyncPayload.type() returns null.
     */
    static CustomPacketPayload.Type<SyncPayload> syncType;

    private Attachments() {}

    /**
     * Installs the attachment system once. The sync payload is only registered
     * when {@code registrar} is not null.
     */
    public static void init(String modid, IEventBus modBus, PayloadRegistrar registrar) {
        // compareAndSet lets only the first call through, so repeated or concurrent calls cannot
        // register listeners twice; the modid of that first call fixes the capability id for the
        // rest of the run.
        if (!INIT.compareAndSet(false, true)) {
            return;
        }
        capabilityId = new ResourceLocation(modid, "attachments");
        registerCapability(modBus);
        var bus = MinecraftForge.EVENT_BUS;
        // Generic listeners receive only the AttachCapabilitiesEvent whose owner type matches the
        // given class, so each owner kind gets its own attach handler.
        bus.addGenericListener(Entity.class, Attachments::attachEntity);
        bus.addGenericListener(LevelChunk.class, Attachments::attachChunk);
        bus.addGenericListener(Level.class, Attachments::attachLevel);
        bus.addGenericListener(BlockEntity.class, Attachments::attachBlockEntity);
        bus.addListener(EventPriority.NORMAL, false, ChunkDataEvent.Save.class, Attachments::onChunkDataSave);
        bus.addListener(EventPriority.NORMAL, false, ChunkDataEvent.Load.class, Attachments::onChunkDataLoad);
        // HIGHEST priority makes the proto store hand-over run before listeners of lower priority
        // see the loaded chunk.
        bus.addListener(EventPriority.HIGHEST, false, ChunkEvent.Load.class, Attachments::onChunkLoad);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, Attachments::onClone);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.StartTracking.class, Attachments::onStartTracking);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class, Attachments::onLoggedIn);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerRespawnEvent.class, Attachments::onRespawn);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerChangedDimensionEvent.class, Attachments::onChangedDimension);
        if (registrar != null) {
            syncType = new CustomPacketPayload.Type<>(new ResourceLocation(modid, "port201_attachment_sync"));
            registrar.playToClient(syncType, SyncPayload.CODEC);
            // The client handler is only installed where the client distribution is present;
            // dedicated servers register the payload type without it.
            if (PortSides.isClientDist()) {
                PayloadRegistrar.setClientHandler(syncType, (payload, context) -> PortClientAccess.applyAttachmentSync(payload));
            }
        }
    }

    static void registerCapability(IEventBus modBus) {
        if (CAP_REGISTERED.compareAndSet(false, true)) {
            // Registering Store.class is what makes CAPABILITY usable by getCapability.
            modBus.addListener(EventPriority.NORMAL, false, RegisterCapabilitiesEvent.class, event -> event.register(Store.class));
        }
    }

    // ------------------------------------------------------------------
    // Data access
    // ------------------------------------------------------------------

    public static <T> T getData(Object owner, AttachmentType<T> type) {
        // Creates a store if it can; with none (an owner that is not a capability provider, or
        // invalidated capabilities) every call returns a fresh default that is never stored.
        Store store = store(owner, true);
        if (store == null) {
            return type.createDefault(owner);
        }
        Object value = store.values.get(type);
        // A null default leaves the map untouched, so the next read calls createDefault again.
        if (value == null) {
            value = type.createDefault(owner);
            if (value != null) {
                // write back so that later reads return the same instance
                store.values.put(type, value);
                // The first read counts as a change: a chunk or block entity is marked for saving
                // and a synced entity attachment is broadcast with its default value.
                markDirty(owner);
                autoSync(owner, type);
            }
        }
        // Values are stored under their own type, so the unchecked cast returns what setData or
        // createDefault put there for this type.
        return (T) value;
    }

    public static <T> T getData(Object owner, Supplier<AttachmentType<T>> type) {
        return getData(owner, type.get());
    }

    public static <T> T getExistingDataOrNull(Object owner, AttachmentType<T> type) {
        // Uses the non-creating lookup, so reading a proto chunk never adds an empty store to
        // PROTO_STORES.
        Store store = store(owner);
        return store == null ? null : (T) store.values.get(type);
    }

    public static <T> T getExistingDataOrNull(Object owner, Supplier<AttachmentType<T>> type) {
        return getExistingDataOrNull(owner, type.get());
    }

    public static <T> Optional<T> getExistingData(Object owner, AttachmentType<T> type) {
        return Optional.ofNullable(getExistingDataOrNull(owner, type));
    }

    public static boolean hasData(Object owner, AttachmentType<?> type) {
        Store store = store(owner);
        return store != null && store.values.containsKey(type);
    }

    public static <T> T setData(Object owner, AttachmentType<T> type, T value) {
        // A null value means removal, and the removed value is returned like the old value from a
        // put.
        if (value == null) {
            return removeData(owner, type);
        }
        Store store = store(owner, true);
        if (store == null) {
            LOGGER.warn("[port201] setData({}) on {} without attachment store (capabilities invalidated?)", type, owner);
            return null;
        }
        // The map's put returns the previous value or null, which is handed back to the caller.
        Object old = store.values.put(type, value);
        markDirty(owner);
        autoSync(owner, type);
        return (T) old;
    }

    public static <T> T setData(Object owner, Supplier<AttachmentType<T>> type, T value) {
        return setData(owner, type.get(), value);
    }

    public static <T> T removeData(Object owner, AttachmentType<T> type) {
        Store store = store(owner);
        if (store == null) {
            return null;
        }
        // Only an actual removal marks the owner dirty.
        Object value = store.values.remove(type);
        if (value != null) {
            markDirty(owner);
        }
        // Sync is sent even when nothing was stored, so clients receive a payload with a null
        // value and drop their copy.
        autoSync(owner, type);
        return (T) value;
    }

    public static <T> T removeData(Object owner, Supplier<AttachmentType<T>> type) {
        return removeData(owner, type.get());
    }

    /**
     * Forces a sync of the current value. No-op on the client, for unsynced
     * types and when the sync payload is not registered.
     */
    public static void syncData(Entity entity, AttachmentType<?> type) {
        if (entity.m_9236_().m_5776_() || !type.isSynced() || syncType == null) {
            return;
        }
        // The list already holds the entity itself when it is a connected, non-fake server player.
        List<ServerPlayer> targets = targets(entity);
        if (targets == null) {
            // tracker reflection failed: Forge's tracking distribution covers
            // the send-to-all predicate
            if (type.syncPredicate == AttachmentType.SEND_TO_ALL) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, SyncPayload.of(entity, type));
                return;
            }
            // otherwise only the player itself can be checked
            targets = new ArrayList<>();
            if (entity instanceof ServerPlayer player && !(player instanceof FakePlayer) && player.f_8906_ != null) {
                targets.add(player);
            }
        }
        // The payload is built once on the first accepted player and reused for the rest; if no
        // player passes shouldSendTo, none is built.
        SyncPayload payload = null;
        for (ServerPlayer player : targets) {
            if (type.shouldSendTo(entity, player)) {
                if (payload == null) {
                    payload = SyncPayload.of(entity, type);
                }
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    public static void syncData(Entity entity, Supplier<? extends AttachmentType<?>> type) {
        syncData(entity, type.get());
    }

    /** Only entity attachments are synced. */
    private static void autoSync(Object owner, AttachmentType<?> type) {
        // Owners that are not entities are never synced, even when the type is marked synced.
        if (type.isSynced() && owner instanceof Entity entity) {
            syncData(entity, type);
        }
    }

    // ------------------------------------------------------------------
    // Registry access + sync targets
    // ------------------------------------------------------------------

    static HolderLookup.Provider provider(Object owner) {
        // proto chunks resolve through their level when it is known
        if (owner instanceof ProtoChunk proto && !(proto instanceof ImposterProtoChunk)) {
            // protoLevel may return a height accessor that is not a Level; in that case the proto
            // chunk stays the owner, matches no branch below and falls through to the server
            // lookup.
            Object levelAccessor = protoLevel(proto);
            if (levelAccessor instanceof Level level) {
                owner = level;
            }
        }
        // Entities, level chunks, levels and block entities supply their level; any other owner
        // yields null here.
        Level level = owner instanceof Entity e ? e.m_9236_()
            : owner instanceof LevelChunk c ? c.m_62953_()
            : owner instanceof Level l ? l
            : owner instanceof BlockEntity b ? b.m_58904_()
            : null;
        if (level != null) {
            return level.m_9598_();
        }
        // Without a level, the running server supplies the registries; with no server at all, a
        // lookup built from BuiltInRegistries is used.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.m_206579_() : RegistryAccess.m_206165_(BuiltInRegistries.f_257047_);
    }

    /**
     * Players currently tracking {@code entity} (includes a real server player
     * itself), or null once the tracker reflection has failed.
     */
    static List<ServerPlayer> targets(Entity entity) {
        List<ServerPlayer> result = new ArrayList<>();
        // A player counts as a target of its own attachments only if it is not a FakePlayer and
        // its f_8906_ field is set.
        if (entity instanceof ServerPlayer player && !(player instanceof FakePlayer) && player.f_8906_ != null) {
            result.add(player);
        }
        // On a level that is not a ServerLevel, only the self entry can be returned; after a
        // reflection failure, null tells callers to use their fallback.
        if (!(entity.m_9236_() instanceof ServerLevel level) || trackerReflectionFailed) {
            // no server level or no tracker access: nothing more to look up
            return trackerReflectionFailed ? null : result;
        }
        try {
            // Both fields are looked up together on first use, and seenByField being set stands
            // for both.
            if (seenByField == null) {
                entityMapField = ObfuscationReflectionHelper.findField(ChunkMap.class, "f_140150_");
                seenByField = ObfuscationReflectionHelper.findField(Class.forName("net.minecraft.server.level.ChunkMap$TrackedEntity"), "f_140475_");
            }
            // The tracker map is keyed by the entity's m_19879_ value, the same id that
            // SyncPayload carries.
            var trackers = (Int2ObjectMap<?>) entityMapField.get(level.m_7726_().f_8325_);
            Object tracker = trackers.get(entity.m_19879_());
            if (tracker != null) {
                @SuppressWarnings("unchecked")
                var seenBy = (Set<ServerPlayerConnection>) seenByField.get(tracker);
                for (ServerPlayerConnection connection : seenBy) {
                    ServerPlayer player = connection.m_142253_();
                    // The contains check keeps a player that is both the entity and a tracker from
                    // being listed, and so sent to, twice.
                    if (!(player instanceof FakePlayer) && !result.contains(player)) {
                        result.add(player);
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // give up on tracker access for good; callers fall back to Forge's distribution
            trackerReflectionFailed = true;
            LOGGER.error("[port201] cannot read entity trackers, attachment sync falls back to Forge TRACKING_ENTITY_AND_SELF", e);
            return null;
        }
        return result;
    }

    /**
     * Reflected fields cached across calls; they are only set when the lookups succeed.
     */
    private static Field entityMapField, seenByField;
    private static volatile boolean trackerReflectionFailed;

    // ------------------------------------------------------------------
    // Owner <-> store backend
    // ------------------------------------------------------------------

    /** Existing store of an owner if any. */
    static Store store(Object owner) {
        return store(owner, false);
    }

    /**
     * Existing store of an owner; {@code create} also allocates one.
     *
     * <p>Proto chunks are not capability owners: their store lives in
     * {@link #PROTO_STORES}. Only creating callers allocate one, so readers
     * do not fill the map with empty stores. The proto to level chunk copy
     * happens in {@link #onChunkLoad}.
     */
    @SuppressWarnings("unchecked")
    static Store store(Object owner, boolean create) {
        // An imposter is resolved through the proto chunk returned by its m_62768_ call, so both
        // share one store.
        if (owner instanceof ImposterProtoChunk imposter) {
            return store(imposter.m_62768_(), create);
        }
        if (owner instanceof ProtoChunk proto) {
            // The explicit lock covers the get and put together, so two creating callers cannot
            // make two stores for one proto chunk.
            synchronized (PROTO_STORES) {
                Store store = PROTO_STORES.get(proto);
                // A store is only allocated when create is set and init has run.
                if (store == null && create && capabilityId != null) {
                    store = new Store(proto);
                    PROTO_STORES.put(proto, store);
                }
                return store;
            }
        }
        if (owner instanceof ICapabilityProvider provider) {
            // resolve() is empty once the owner's capabilities are invalidated, which returns null
            // here.
            return provider.getCapability(CAPABILITY).resolve().orElse(null);
        }
        return null;
    }

    /**
     * Weak keys let entries vanish when a proto chunk is collected; the explicit synchronized
     * blocks also guard iteration, which the synchronized wrapper alone does not.
     */
    private static final Map<ProtoChunk, Store> PROTO_STORES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * One counter for all stores, so sequence values are unique and increase in creation order
     * across owners.
     */
    private static final AtomicLong PROTO_SEQUENCE = new AtomicLong();

    private static Field heightAccessorField;
    private static volatile boolean heightAccessorFailed;

    /** The height accessor a proto chunk was created with (its level, if any), or null. */
    static Object protoLevel(ProtoChunk proto) {
        // After one failure every call returns null, so takeProtoStore treats each proto chunk as
        // belonging to an unknown level and matches by position only.
        if (heightAccessorFailed) {
            return null;
        }
        try {
            if (heightAccessorField == null) {
                heightAccessorField = ObfuscationReflectionHelper.findField(ChunkAccess.class, "f_187611_");
            }
            // The field holds whatever height accessor the chunk was built with, which may or may
            // not be a Level.
            return heightAccessorField.get(proto);
        } catch (ReflectiveOperationException | RuntimeException e) {
            heightAccessorFailed = true;
            LOGGER.error("[port201] cannot read ChunkAccess.levelHeightAccessor, ProtoChunk attachments are matched by position only", e);
            return null;
        }
    }

    private static void onChunkDataSave(ChunkDataEvent.Save event) {
        // Only real proto chunks are handled here; level chunks save their store through the
        // capability.
        if (capabilityId == null || !(event.getChunk() instanceof ProtoChunk proto) || proto instanceof ImposterProtoChunk) {
            return;
        }
        // Non-creating lookup: a proto chunk without a store adds nothing to the saved data.
        Store store = store(proto, false);
        if (store != null) {
            CompoundTag tag = store.serializeNBT();
            if (!tag.m_128456_()) {
                // Written under the capability id string, the same key onChunkDataLoad reads back.
                event.getData().m_128365_(capabilityId.toString(), tag);
            }
        }
    }

    private static void onChunkDataLoad(ChunkDataEvent.Load event) {
        if (capabilityId == null || !(event.getChunk() instanceof ProtoChunk proto) || proto instanceof ImposterProtoChunk) {
            return;
        }
        // 10: compound tag
        if (event.getData().m_128425_(capabilityId.toString(), 10)) {
            // Creates the store if needed; deserializeNBT clears it first, so the saved tag
            // replaces any earlier contents.
            store(proto, true).deserializeNBT(event.getData().m_128469_(capabilityId.toString()));
        }
    }

    private static void onChunkLoad(ChunkEvent.Load event) {
        // Loaded-from-disk chunks already got their data through the capability, so only new
        // chunks look for a proto store.
        if (!event.isNewChunk() || !(event.getChunk() instanceof LevelChunk chunk) || !(chunk.m_62953_() instanceof ServerLevel serverLevel)) {
            // only freshly created server level chunks claim proto stores
            return;
        }
        // The proto entries for this position are removed from the map even when no target store
        // exists, so they cannot be claimed later.
        Store fromProto = takeProtoStore(serverLevel, chunk.m_7697_());
        // The target is null if the chunk's capabilities are invalid or not attached, and the
        // proto data is then dropped.
        Store target = fromProto == null ? null : store(chunk, false);
        if (target != null) {
            // Values are moved by reference, not written and read again, and entries of types
            // already in the chunk's store are overwritten.
            target.values.putAll(fromProto.values);
            target.unknown.putAll(fromProto.unknown);
            // the copied attachments must be saved with the chunk
            chunk.m_8092_(true);
        }
    }

    /**
     * Removes the proto stores of this position that belong to {@code level}
     * (or to an unknown level) and returns the youngest of them.
     */
    static Store takeProtoStore(ServerLevel level, ChunkPos pos) {
        synchronized (PROTO_STORES) {
            // Fast path that skips the lock-held scan when no proto stores exist.
            if (PROTO_STORES.isEmpty()) {
                return null;
            }
            Store best = null;
            for (var iterator = PROTO_STORES.entrySet().iterator(); iterator.hasNext(); ) {
                var entry = iterator.next();
                ProtoChunk proto = entry.getKey();
                if (proto == null || !proto.m_7697_().equals(pos)) {
                    continue;
                }
                // never take a proto store that belongs to another level
                Object protoLevel = protoLevel(proto);
                // A null level means the owner is unknown and the store is accepted; any other
                // level object that differs from this one is skipped.
                if (protoLevel != level && protoLevel != null) {
                    continue;
                }
                // Example: stores with sequence 5 and 9 at the same position and level: the store
                // with 9 is returned and both entries are removed.
                if (best == null || entry.getValue().sequence > best.sequence) {
                    best = entry.getValue();
                }
                // Every matching entry is removed, including older ones that lose to a younger
                // store.
                iterator.remove();
            }
            return best;
        }
    }

    private static void markDirty(Object owner) {
        if (owner instanceof ImposterProtoChunk imposter) {
            owner = imposter.m_62768_();
        }
        // Covers both proto and level chunks; levels and entities are not marked here.
        if (owner instanceof ChunkAccess chunk) {
            chunk.m_8092_(true);
        } else if (owner instanceof BlockEntity blockEntity) {
            blockEntity.m_6596_();
        }
    }

    // ------------------------------------------------------------------
    // Capability attachment + lifecycle
    // ------------------------------------------------------------------

    private static void attach(AttachCapabilitiesEvent<?> event, Object owner) {
        // Skipping an id that is already present avoids a second Store, since addCapability
        // rejects duplicate keys.
        if (capabilityId == null || event.getCapabilities().containsKey(capabilityId)) {
            return;
        }
        Store store = new Store(owner);
        event.addCapability(capabilityId, store);
        // When the owner's capabilities are invalidated, the optional is invalidated too;
        // Store.getCapability replaces it on the next lookup.
        event.addListener(store.optional::invalidate);
    }

    private static void attachEntity(AttachCapabilitiesEvent<Entity> event) { attach(event, event.getObject()); }

    private static void attachChunk(AttachCapabilitiesEvent<LevelChunk> event) { attach(event, event.getObject()); }

    private static void attachLevel(AttachCapabilitiesEvent<Level> event) { attach(event, event.getObject()); }

    private static void attachBlockEntity(AttachCapabilitiesEvent<BlockEntity> event) { attach(event, event.getObject()); }

    private static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // the original's capabilities are already invalidated; revive them for the copy
        original.reviveCaps();
        try {
            Store from = store(original);
            // The new player's store already exists from its own attach event, so no store is
            // created here.
            Store to = store(event.getEntity());
            if (from == null || to == null) {
                return;
            }
            for (var entry : from.values.entrySet()) {
                AttachmentType<?> type = entry.getKey();
                // Only serializable types can be copied, since copy goes through write and read.
                if (!type.isSerializable()) continue;
                if (event.isWasDeath() && !type.copyOnDeath) continue;
                // The round trip gives the new player its own value instance; a null tag or a null
                // read skips the type.
                Object copy = copy(type, original, event.getEntity(), entry.getValue());
                if (copy != null) {
                    to.values.put(type, copy);
                }
            }
            // Unknown tags are copied on every clone, death or not.
            to.unknown.putAll(from.unknown);
        } finally {
            // Runs even if a copy throws, so the original is invalidated again after reviveCaps.
            original.invalidateCaps();
        }
    }

    private static <T> T copy(AttachmentType<T> type, Object fromHolder, Object toHolder, Object value) {
        Tag tag = type.write((T) value, fromHolder);
        // Example: an int stored as 3 is written to a tag with the old holder and read back with
        // the new holder, giving a new value of 3.
        return tag == null ? null : type.read(toHolder, tag);
    }

    private static void sendAllSynced(Entity entity, ServerPlayer player) {
        if (syncType == null) {
            return; // SyncPayload never registered
        }
        Store store = store(entity);
        // Fake players and players whose f_8906_ field is null receive nothing.
        if (store == null || player instanceof FakePlayer || player.f_8906_ == null) {
            return;
        }
        // Only types that have a value in the store are considered, and each accepted type gets
        // its own payload.
        for (AttachmentType<?> type : store.values.keySet()) {
            if (type.shouldSendTo(entity, player)) {
                PacketDistributor.sendToPlayer(player, SyncPayload.of(entity, type));
            }
        }
    }

    private static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The target entity's attachments go to the player who just started tracking it.
            sendAllSynced(event.getTarget(), player);
        }
    }

    private static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login, respawn and dimension change all resend the player's own attachments to that
            // player.
            sendAllSynced(player, player);
        }
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendAllSynced(player, player);
        }
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendAllSynced(player, player);
        }
    }

    // ------------------------------------------------------------------
    // Storage
    // ------------------------------------------------------------------

    public static final class Store implements ICapabilitySerializable<CompoundTag> {
        /** Held weakly, so a proto chunk's store does not keep its own weak PROTO_STORES key alive. */
        final WeakReference<Object> holder;
        /**
         * Concurrent map, so reads and puts from several threads do not corrupt it.
         */
        final Map<AttachmentType<?>, Object> values = new ConcurrentHashMap<>();
        /** Tags of attachment ids without a registered type, kept so that re-saving does not drop them. */
        final Map<String, Tag> unknown = new HashMap<>();
        /**
         * Not final, because getCapability swaps in a new optional once this one is invalidated.
         */
        LazyOptional<Store> optional = LazyOptional.of(() -> this);
        /** Store creation order: the youngest proto store wins on load. */
        final long sequence = PROTO_SEQUENCE.incrementAndGet();

        Store(Object holder) {
            // After the holder is collected, holder.get() returns null, which is then passed to
            // write and read.
            this.holder = new WeakReference<>(holder);
        }

        @Override
        public <C> LazyOptional<C> getCapability(Capability<C> capability, Direction side) {
            // An invalidated optional stays invalid, so an owner revived for a clone gets a new one.
            if (!optional.isPresent()) optional = LazyOptional.of(() -> this);
            // Only CAPABILITY is served; the side argument is ignored.
            return capability == CAPABILITY ? optional.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            // Unknown tags go in first, so a registered type writing under the same key replaces
            // the unknown entry.
            for (var entry : unknown.entrySet()) {
                tag.m_128365_(entry.getKey(), entry.getValue().m_6426_());
            }
            for (var entry : values.entrySet()) {
                Tag valueTag = write(entry.getKey(), entry.getValue(), holder.get());
                // A type whose write returns null is left out of the saved tag.
                if (valueTag != null) {
                    tag.m_128365_(entry.getKey().id().toString(), valueTag);
                }
            }
            return tag;
        }

        private static <T> Tag write(AttachmentType<T> type, Object value, Object holder) {
            return type.write((T) value, holder);
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // Both maps are cleared first, so the tag fully replaces the store's previous
            // contents.
            values.clear();
            unknown.clear();
            for (String key : tag.m_128431_()) {
                ResourceLocation id = ResourceLocation.m_135820_(key);
                // A key that yields no id, or an id without a registered type, goes into unknown.
                AttachmentType<?> type = id == null ? null : AttachmentType.byId(id);
                Tag valueTag = tag.m_128423_(key);
                if (type == null) {
                    // keep opaque so the data is written back unchanged
                    unknown.put(key, valueTag);
                    continue;
                }
                // A registered type whose read returns null keeps neither the value nor the raw
                // tag, so that key is gone at the next save.
                Object value = type.read(holder.get(), valueTag);
                if (value != null) {
                    values.put(type, value);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Sync payload
    // ------------------------------------------------------------------

    public record SyncPayload(int entityId, AttachmentType<?> attachment, Object value) implements CustomPacketPayload {
        static final StreamCodec<RegistryFriendlyByteBuf, SyncPayload> CODEC = StreamCodec.of(SyncPayload::write, SyncPayload::read);

        static SyncPayload of(Entity entity, AttachmentType<?> type) {
            // The current value or null; a null value makes apply remove the attachment on the
            // receiver.
            return new SyncPayload(entity.m_19879_(), type, getExistingDataOrNull(entity, type));
        }

        private static void write(RegistryFriendlyByteBuf buf, SyncPayload payload) {
            // Field order is entity id, attachment id, presence flag, then the value via
            // syncCodec; read consumes them in the same order.
            buf.m_130130_(payload.entityId);
            buf.m_130085_(payload.attachment.id());
            buf.writeBoolean(payload.value != null);
            if (payload.value != null) {
                ((StreamCodec) payload.attachment.syncCodec).encode(buf, payload.value);
            }
        }

        private static SyncPayload read(RegistryFriendlyByteBuf buf) {
            int entityId = buf.m_130242_();
            ResourceLocation id = buf.m_130281_();
            AttachmentType<?> type = AttachmentType.byId(id);
            // An unregistered id or a type without syncCodec cannot be decoded, so the whole
            // payload fails.
            if (type == null || type.syncCodec == null) {
                throw new DecoderException("[port201] unknown synced attachment " + id);
            }
            Object value = buf.readBoolean() ? type.syncCodec.decode(buf) : null;
            return new SyncPayload(entityId, type, value);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return syncType;
        }

        void apply(Level level) {
            // A missing level or an entity id not present on the receiving level is ignored.
            Entity entity = level == null ? null : level.m_6815_(entityId);
            if (entity == null) {
                return;
            }
            if (value == null) {
                // Goes through removeData and setData, whose autoSync is a no-op on the client per
                // syncData's contract.
                removeData(entity, attachment);
            } else {
                setData(entity, (AttachmentType<Object>) attachment, value);
            }
        }
    }
}
