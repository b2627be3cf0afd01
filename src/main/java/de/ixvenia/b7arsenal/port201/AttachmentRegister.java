package de.ixvenia.b7arsenal.port201;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Namespace-bound {@code DeferredRegister<AttachmentType<?>>} equivalent.
 * Hooks the capability registration into the mod bus.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class AttachmentRegister {

    private final String namespace;
    private final List<AttachmentType<?>> entries = new ArrayList<>();

    public AttachmentRegister(String namespace) {
        this.namespace = namespace;
    }

    public static AttachmentRegister create(String namespace) {
        return new AttachmentRegister(namespace);
    }

    // The supplier is called once, here, and the instance it yields is both stored and returned.
    public <T> AttachmentType<T> register(String name, Supplier<AttachmentType<T>> type) {
        AttachmentType attachment = type.get();
        // bind first so a duplicate id throws before the type is added to the entries
        attachment.bind(new ResourceLocation(namespace, name));
        entries.add(attachment);
        return attachment;
    }

    /** Hooks the attachment capability registration into the mod bus. */
    public void register(IEventBus bus) {
        // Neither this register's entries nor its namespace are passed on.
        Attachments.registerCapability(bus);
    }

    /** the registered types, in registration order. */
    public Collection<AttachmentType<?>> getEntries() {
        // A read-only view, so later registrations stay visible through it.
        return Collections.unmodifiableList(entries);
    }
}
