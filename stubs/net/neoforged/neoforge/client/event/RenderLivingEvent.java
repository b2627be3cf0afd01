// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLivingEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/** Posted around drawing a living entity (T) with its render state (S). */
public abstract class RenderLivingEvent<T extends LivingEntity, S> extends Event {
    private final T entity;

    protected RenderLivingEvent(T entity) { this.entity = entity; }

    public T getEntity() { return entity; }

    /**
     * Not cancellable in this stub, unlike NeoForge's Pre, where cancelling skips drawing the
     * entity.
     */
    public static class Pre<T extends LivingEntity, S> extends RenderLivingEvent<T, S> {
        public Pre(T entity) { super(entity); }
    }

    public static class Post<T extends LivingEntity, S> extends RenderLivingEvent<T, S> {
        public Post(T entity) { super(entity); }
    }
}
