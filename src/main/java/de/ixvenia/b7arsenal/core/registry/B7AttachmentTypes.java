/*
 * Declares one data attachment type holding ManualKnowledge. A holder without a stored value
 * starts at ManualKnowledge.EMPTY. The value is saved through its map codec, copied to the new
 * player entity on death, and synced to clients through its stream codec.
 */
package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.progression.ManualKnowledge;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data attachment types. */
public final class B7AttachmentTypes {
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "b7_arsenal");

    /**
     * The builder runs inside the lambda, so the attachment type is built only when the TYPES
     * register fires on the event bus.
     */
    public static final Supplier<AttachmentType<ManualKnowledge>> MANUAL_KNOWLEDGE =
            TYPES.register("manual_knowledge", () -> AttachmentType.builder(() -> ManualKnowledge.EMPTY)
                    .serialize(ManualKnowledge.MAP_CODEC)
                    .copyOnDeath()
                    .sync(ManualKnowledge.STREAM_CODEC)
                    .build());

    private B7AttachmentTypes() { }
}
