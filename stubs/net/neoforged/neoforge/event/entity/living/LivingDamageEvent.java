// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (plain, only what the mods call).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }

    /** Posted once the entity's health has dropped, with the damage dealt after armor and other reductions. */
    public static class Post extends LivingDamageEvent {
        private final float inflictedDamage;

        public Post(LivingEntity entity, DamageSource source, float inflictedDamage) {
            super(entity, source);
            this.inflictedDamage = inflictedDamage;
        }

        public float getInflictedDamage() { return inflictedDamage; }
    }
}
