// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (plain, only what the mods call).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/** A registry entry that exists once its RegisterEvent has run; get() before that throws. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private @Nullable T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present yet: " + key.identifier());
        return value;
    }

    @Override
    public R value() { return get(); }

    public Identifier getId() { return key.identifier(); }
    @Override
    public boolean isBound() { return value != null; }

    /**
     * Set only by DeferredRegister here; NeoForge's holder looks its key up in the registry when
     * asked.
     */
    void bind(T value) { this.value = value; }
}
