/*
 * Immutable map from attachment slot to installed attachment id, with codecs for saved data and
 * the network. The compact constructor copies every input into an EnumMap, so an instance never
 * shares a map with its caller and iterates in slot declaration order. with builds a changed copy
 * instead of mutating.
 */
package de.ixvenia.b7arsenal.core.gun;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Установленные на оружии приборы по гнёздам. */
public record GunAttachments(Map<AttachmentSlot, Identifier> slots) {

    public static final GunAttachments NONE = new GunAttachments(Map.of());

    public static final Codec<GunAttachments> CODEC =
            Codec.unboundedMap(AttachmentSlot.CODEC, Identifier.CODEC).xmap(GunAttachments::new, GunAttachments::slots);

    /**
     * Decoding fills a HashMap that the constructor then copies; encoding copies slots into a
     * HashMap to match the codec's map type.
     */
    public static final StreamCodec<ByteBuf, GunAttachments> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, AttachmentSlot.STREAM_CODEC, Identifier.STREAM_CODEC)
                    .map(GunAttachments::new, attachments -> new HashMap<>(attachments.slots()));

    public GunAttachments {
        // Неизменяемая копия на основе EnumMap.
        var copy = new EnumMap<AttachmentSlot, Identifier>(AttachmentSlot.class);
        copy.putAll(slots);
        slots = Collections.unmodifiableMap(copy);
    }

    public @Nullable Identifier get(AttachmentSlot slot) {
        return slots.get(slot);
    }

    public boolean has(AttachmentSlot slot) {
        return slots.containsKey(slot);
    }

    /**
     * A null attachment clears the slot; clearing an empty slot still returns a new, equal
     * instance.
     */
    public GunAttachments with(AttachmentSlot slot, @Nullable Identifier attachment) {
        var copy = new EnumMap<AttachmentSlot, Identifier>(AttachmentSlot.class);
        copy.putAll(slots);
        if (attachment == null) {
            copy.remove(slot);
        } else {
            copy.put(slot, attachment);
        }
        return new GunAttachments(copy);
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }
}
