// Stand-in for Minecraft's net.minecraft.core.Registry (plain: ids, values, numeric ids and tags; only what the mods call).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/**
 * A registry: what deferred registers (and the stand-in's vanilla entries) put in, by id and in
 * registration order, plus the tags the host loads from data/&lt;ns&gt;/tags/&lt;registry&gt;/.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<Identifier, Set<Identifier>> tags = new HashMap<>();
    private @Nullable T defaultValue;

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration stays open for good here, unlike Minecraft, whose registries freeze after
     * loading and then throw on new entries.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        byId.put(id, value);
        byValue.put(value, id);
        byNumber.add(value);
        return value;
    }

    /** Makes getValue answer this value for unknown ids (the item registry answers air). */
    public void setDefault(T value) { defaultValue = value; }

    public @Nullable Identifier getKey(T value) { return byValue.get(value); }

    public @Nullable T getValue(@Nullable Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : defaultValue;
    }

    public Optional<T> getOptional(@Nullable Identifier id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Stream<Holder.Reference<T>> listElements() {
        return byId.entrySet().stream().map(e -> new Holder.Reference<>(ResourceKey.create(key, e.getKey()), e.getValue()));
    }

    public Stream<ResourceKey<T>> listElementIds() { return byId.keySet().stream().map(id -> ResourceKey.create(key, id)); }

    /** Numeric id in registration order, -1 if absent. */
    public int getId(T value) { return byNumber.indexOf(value); }

    public @Nullable T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }

    /**
     * Always a keyless direct holder, unlike Minecraft, which gives the registered entry's
     * reference holder.
     */
    public Holder<T> wrapAsHolder(T value) { return Holder.direct(value); }

    /** Host: replaces the tag contents (tag id → member ids, nested tags already resolved). */
    public void bindTags(Map<Identifier, Set<Identifier>> loaded) {
        tags.clear();
        tags.putAll(loaded);
    }

    /** The members of the tag, in no particular order; none for an unknown tag. */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        // Members come back as keyless direct holders rather than Minecraft's reference holders.
        return tags.getOrDefault(tag.location(), Set.of()).stream().filter(byId::containsKey).map(id -> wrapAsHolder(byId.get(id))).toList();
    }

    public boolean is(TagKey<T> tag, T value) {
        Identifier id = getKey(value);
        return id != null && tags.getOrDefault(tag.location(), Set.of()).contains(id);
    }

    public boolean is(TagKey<T> tag, Identifier id) { return tags.getOrDefault(tag.location(), Set.of()).contains(id); }
}
