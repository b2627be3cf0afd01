package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * Shared sound events, one variable-range event per generated sound key; each event's id is
 * the key itself in the mod namespace.
 */
public final class B7Sounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            Registries.SOUND_EVENT, "b7_arsenal");

    /**
     * Insertion order follows GeneratedContent.SOUNDS, so all() iterates in the same order the
     * sounds were registered.
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> BY_KEY = new LinkedHashMap<>();

    static {
        for (String key : GeneratedContent.SOUNDS) {
            // This runs during class initialization, right after SOUNDS is set. Every sound is
            // therefore queued before any outside code can reach SOUNDS. SOUNDS must stay declared
            // above this block.
            BY_KEY.put(key, SOUNDS.register(key, () -> SoundEvent.createVariableRangeEvent(B7.id(key))));
        }
    }

    private B7Sounds() {}

    /** Holder for a generated sound key, or null if it has no mapping. */
    @Nullable
    public static Holder<SoundEvent> get(String key) {
        return BY_KEY.get(key);
    }

    /** The full key -> sound map, read-only. */
    public static Map<String, DeferredHolder<SoundEvent, SoundEvent>> all() {
        // This is a read-only view of BY_KEY, not a copy.
        return Collections.unmodifiableMap(BY_KEY);
    }
}
