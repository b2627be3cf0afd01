package de.ixvenia.b7arsenal.port201;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Port of NeoForge {@code DataComponentRegister}: a namespace + ordered list of
 * {@link DataComponentType} entries, with a no-op {@code register(IEventBus)} (tracked set only).
 */
public final class DataComponentRegister {

    private final String namespace;
    private final List<DataComponentType<?>> entries = new ArrayList<>();

    public DataComponentRegister(String namespace) {
        // This namespace becomes the namespace of every component id registered through this
        // instance.
        this.namespace = namespace;
    }

    public static DataComponentRegister create(String namespace) {
        return new DataComponentRegister(namespace);
    }

    /**
     * Mirrors {@code DeferredRegister.registerComponentType(name, builderOperator)}: builds the type
     * and tracks it.
     */
    public <T> DataComponentType<T> registerComponentType(String name,
            UnaryOperator<DataComponentType.Builder<T>> builderOperator) {
        // build throws if no persistent codec was set or the id is already registered globally. In
        // that case nothing is added to entries.
        DataComponentType<T> type = builderOperator.apply(DataComponentType.builder())
                .build(new ResourceLocation(namespace, name));
        entries.add(type);
        return type;
    }

    /** No-op mirror of {@code DeferredRegister.register(IEventBus)}: tracks only, registers nothing. */
    public void register(IEventBus modEventBus) {
        // Intentionally inert; no event-bus subscription is created.
    }

    public String getNamespace() {
        return namespace;
    }

    public Collection<DataComponentType<?>> getEntries() {
        // Read-only view, so it also shows types registered after the call.
        return Collections.unmodifiableList(entries);
    }
}
