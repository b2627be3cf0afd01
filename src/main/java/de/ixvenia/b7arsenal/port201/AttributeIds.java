package de.ixvenia.b7arsenal.port201;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Stable helper IDs backed by deterministic UUIDs.
 *
 * <p>1.20.1 attribute modifiers are keyed by UUID, not by ResourceLocation. For Minecraft's vanilla
 * base attack ids we use the real vanilla UUIDs. For other ids we use a deterministic UUIDv3 and
 * remember the reverse mapping so a modifier's UUID can be turned back into its ResourceLocation.</p>
 */
public final class AttributeIds {
    /**
     * Base attack ids resolve to fixed UUIDs rather than the name-derived ones, so modifiers built
     * here share a key with the base weapon modifiers.
     */
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = new ResourceLocation("minecraft", "base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = new ResourceLocation("minecraft", "base_attack_speed");

    public static final UUID BASE_ATTACK_DAMAGE_UUID =
            UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    public static final UUID BASE_ATTACK_SPEED_UUID =
            UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    /**
     * Reverse map from UUID to id. It only knows the two base ids and ids that have already passed
     * through uuid() since startup.
     */
    private static final Map<UUID, ResourceLocation> IDS = new ConcurrentHashMap<>();

    static {
        IDS.put(BASE_ATTACK_DAMAGE_UUID, BASE_ATTACK_DAMAGE_ID);
        IDS.put(BASE_ATTACK_SPEED_UUID, BASE_ATTACK_SPEED_ID);
    }

    private AttributeIds() {
    }

    public static UUID uuid(ResourceLocation id) {
        if (BASE_ATTACK_DAMAGE_ID.equals(id)) return BASE_ATTACK_DAMAGE_UUID;
        if (BASE_ATTACK_SPEED_ID.equals(id)) return BASE_ATTACK_SPEED_UUID;
        // nameUUIDFromBytes hashes the bytes into a version 3 UUID. The same id always gives the
        // same UUID across runs, so saved modifiers keep matching. Changing the "b7:" prefix would
        // change every derived UUID.
        UUID uuid = UUID.nameUUIDFromBytes(("b7:" + id).getBytes(StandardCharsets.UTF_8));
        // putIfAbsent keeps the first id seen for a UUID.
        IDS.putIfAbsent(uuid, id);
        return uuid;
    }

    public static AttributeModifier modifier(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        // The base ids keep the fixed display name. Every other modifier is named after its id
        // string.
        String name = BASE_ATTACK_DAMAGE_ID.equals(id) || BASE_ATTACK_SPEED_ID.equals(id)
                ? "Weapon modifier"
                : id.toString();
        return new AttributeModifier(uuid(id), name, amount, operation);
    }

    public static ResourceLocation id(AttributeModifier modifier) {
        ResourceLocation mapped = IDS.get(modifier.m_22209_());
        // A UUID never seen by uuid() becomes "uuid:<lowercase uuid>". Lowercasing keeps the path
        // a valid ResourceLocation.
        return mapped != null ? mapped : new ResourceLocation("uuid", modifier.m_22209_().toString().toLowerCase(Locale.ROOT));
    }

    public static boolean is(AttributeModifier modifier, ResourceLocation id) {
        // Comparison is by UUID only. The call also records id in the reverse map.
        return modifier.m_22209_().equals(uuid(id));
    }
}
