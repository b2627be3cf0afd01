package de.ixvenia.b7arsenal.port201;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/**
 * Port-201 substitute for NeoForge's {@code IAttachmentSerializer<TAG, T>}: reads an attachment from
 * an NBT {@link Tag} and writes it back.
 */
public interface IAttachmentSerializer<S extends Tag, T> {
    /**
     * holder is untyped, so implementations receive whatever object owns the attachment.
     */
    T read(Object holder, S tag, HolderLookup.Provider provider);

    S write(T attachment, HolderLookup.Provider provider);
}
