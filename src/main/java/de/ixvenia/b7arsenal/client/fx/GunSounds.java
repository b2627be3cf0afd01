package de.ixvenia.b7arsenal.client.fx;

import de.ixvenia.b7arsenal.client.render.GunDisplay;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.registry.B7Sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Gun sound playback. Remote shots beyond {@link #FAR_DISTANCE} switch to a far variant of their
 * cue. Per-gun overrides: {@code sounds.fire/silenced/fire_far/dry/casing}. Audible range scales
 * with the gun's category and the server sound-distance setting.
 */
public final class GunSounds {
    /** Per-key cache of resolved sound events. */
    private static final Map<String, SoundEvent> CACHE = new HashMap<>();
    public static final double FAR_DISTANCE = 48.0;

    /**
     * Resolves a sound by full id or by bare path in our namespace. Our own sounds are taken from
     * the registry when bound; anything else becomes a variable-range event.
     */
    public static @Nullable SoundEvent event(@Nullable String key) {
        // A null or empty key returns null and is never cached.
        if (key == null || key.isEmpty()) return null;
        SoundEvent cached = CACHE.get(key);
        if (cached != null) return cached;
        // Keys containing ':' are full ids; bare paths live in our namespace.
        Identifier id = key.indexOf(':') >= 0 ? Identifier.tryParse(key) : B7.id(key);
        // An id that fails to parse returns null without being cached, so it is parsed again on
        // every call.
        if (id == null) return null;
        // Only ids in the b7_arsenal namespace are looked up in B7Sounds. Any other namespace goes
        // straight to a variable-range event.
        net.minecraft.core.Holder<SoundEvent> holder = "b7_arsenal".equals(id.getNamespace())
            ? B7Sounds.get(id.getPath())
            : null;
        // A holder that is missing or not yet bound also falls back to a variable-range event.
        SoundEvent event = holder != null && holder.isBound()
            ? holder.value()
            : SoundEvent.createVariableRangeEvent(id);
        // The first resolution for a key is kept, and nothing here ever clears CACHE.
        CACHE.put(key, event);
        return event;
    }

    private GunSounds() {}

    static float volume() { return (float) B7Config.num(B7Config.CLIENT.gunVolume, 1.0); }

    public static void at(net.minecraft.world.phys.Vec3 pos, @Nullable String key, float volume,
                          float pitch, boolean distanceDelay) {
        SoundEvent event = event(key);
        Minecraft mc = Minecraft.getInstance();
        if (event == null || mc.level == null) return;
        // Scaled by the client gun-volume setting; nothing plays at zero.
        float out = volume * volume();
        // A zero or negative product, from either the caller or the config, plays nothing.
        if (out <= 0f) return;
        mc.level.playLocalSound(pos.x, pos.y, pos.z, event, SoundSource.PLAYERS, out, pitch, distanceDelay);
    }

    /** Client-only cue played slightly below the entity's eye. */
    public static void cue(String key, Entity self) {
        // The pitch varies between 0.97 and 1.03.
        at(self.getEyePosition().add(0, -0.35, 0), key, 0.9f, 0.97f + (float) Math.random() * 0.06f, false);
    }

    /** Default fire cue for the gun's category; rifle when unknown. */
    static String defaultFire(@Nullable GunDef def) {
        return switch (def == null ? "rifle" : def.category) {
            case "pistol" -> "fire_pistol_9mm";
            case "smg" -> "fire_smg";
            case "shotgun" -> "fire_shotgun";
            case "sniper" -> "fire_sniper";
            case "mg" -> "fire_lmg";
            case "launcher" -> "fire_launcher";
            default -> "fire_rifle_556";
        };
    }

    /** Fire cue for a shot: the gun's own override first, else the category default. */
    static String fireKey(@Nullable GunDisplay display, @Nullable GunDef def, boolean silenced) {
        if (silenced) {
            String key = display == null ? null : display.sound("silenced");
            if (key != null) return key;
            // Without a per-gun cue, pistols and SMGs use the pistol suppressed cue. Everything
            // else, including an unknown def, uses the rifle one.
            return def != null && ("pistol".equals(def.category) || "smg".equals(def.category))
                ? "fire_suppressed_pistol" : "fire_suppressed_rifle";
        }
        String key = display == null ? null : display.sound("fire");
        return key != null ? key : defaultFire(def);
    }

    /** Audible range in blocks by weapon category, scaled by the gun's {@code soundRange}
     *  multipliers, cut to a quarter when silenced, and scaled by the server config. */
    static float range(@Nullable GunDef def, boolean silenced) {
        // A null def gets 96, the same as a launcher. For example, a rifle with multipliers of 1
        // gets 128 blocks, and 32 when silenced.
        float base = def == null ? 96f : switch (def.category) {
            case "pistol", "smg" -> 80f;
            case "sniper", "mg" -> 160f;
            case "launcher" -> 96f;
            default -> 128f;
        };
        if (def != null) base *= silenced ? def.soundRange.silenced() : def.soundRange.fire();
        if (silenced) base *= 0.25f;
        return base * (float) B7Config.num(B7Config.SERVER.soundDistanceScale, 1.0);
    }

    /** Own shot, played at the shooter's eye with a slight pitch jitter. */
    public static void fireLocal(Entity self, @Nullable GunDisplay display, @Nullable GunDef def, boolean silenced) {
        float pitch = 0.985f + (float) Math.random() * 0.03f;
        // Volume above 1 widens how far a variable-range sound carries, and range/16 converts
        // blocks into that volume. A rifle's 128 gives 8. The floor of 1 keeps short ranges, such
        // as a silenced pistol's 20 giving 1.25, from dropping below normal loudness.
        at(self.getEyePosition(), fireKey(display, def, silenced), Math.max(1f, range(def, silenced) / 16f), pitch, false);
    }

    /** Another player's shot: unsilenced shots beyond {@link #FAR_DISTANCE} use the far variant. */
    public static void fireRemote(net.minecraft.world.phys.Vec3 shotPos, @Nullable GunDisplay display, @Nullable GunDef def, boolean silenced) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        double dist = mc.player.getEyePosition().distanceTo(shotPos);
        String key = fireKey(display, def, silenced);
        float range = range(def, silenced);
        // The pitch varies between 0.98 and 1.02.
        float jitter = 0.98f + (float) Math.random() * 0.04f;
        // Silenced shots never switch to the far variant. Travel delay only applies beyond 24
        // blocks.
        if (silenced || dist <= FAR_DISTANCE) {
            at(shotPos, key, Math.max(1f, range / 16f), jitter, dist > 24.0);
            return;
        }
        // Far variant: the gun's own fire_far cue, else the fire key with a "_far" suffix.
        String far = display != null && display.sound("fire_far") != null && !silenced
            ? display.sound("fire_far") : key + "_far";
        // The far cue carries 2.2 times farther. A rifle's 128 becomes 17.6 volume.
        at(shotPos, far, Math.max(1f, range * 2.2f / 16f), jitter, true);
    }

    /** Dry-fire click: per-gun cue first, dry_fire fallback. */
    public static void dry(Entity self, @Nullable GunDisplay display) {
        String key = display == null ? null : display.sound("dry");
        at(self.getEyePosition(), key != null ? key : "dry_fire", 0.8f, 1f, false);
    }

    /** Shell casing clank: per-gun casing cue first, else brass or shotgun shell. */
    public static void casing(net.minecraft.world.phys.Vec3 pos, @Nullable GunDisplay display, boolean shotgun) {
        String key = display == null ? null : display.sound("casing");
        // The pitch varies between 0.9 and 1.1.
        float pitch = 0.9f + (float) Math.random() * 0.2f;
        at(pos, key != null ? key : (shotgun ? "casing_shotgun" : "casing_brass"), 0.45f, pitch, false);
    }
}
