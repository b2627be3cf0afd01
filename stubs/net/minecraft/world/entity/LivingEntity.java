// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (plain: health, attributes with modifiers, armor, hands, effects; only what the mods call).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jspecify.annotations.Nullable;

/**
 * A living thing. hurtServer: refused while the damage cooldown runs or once dead; otherwise
 * LivingIncomingDamageEvent (cancellable, with a DamageContainer), then armor (unless the damage
 * type is tagged minecraft:bypasses_armor) through CombatRules and the container's ARMOR modifiers,
 * then health drops, a 10-tick damage cooldown starts, LivingDamageEvent.Post is posted, and at 0
 * health LivingDeathEvent.
 * A dead non-player is removed on its next tick.
 */
public class LivingEntity extends Entity implements ItemOwner {
    /** Ticks during which further damage is refused. */
    public int damageCooldownTime;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float health;
    public boolean swinging;
    private int swingTime;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Never null here because the instance is made on demand, while Minecraft gives null for
        // an attribute the entity lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }
    public boolean isDeadOrDying() { return health <= 0; }
    /** On a block tagged minecraft:climbable (ladders, vines). */
    public boolean onClimbable() { return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** Swings the arm (of either hand); the swing lasts 6 ticks. */
    public void swing(InteractionHand hand) {
        // The hand is not recorded here, while Minecraft keeps it as the swinging arm.
        swinging = true;
        swingTime = 0;
    }

    @Override
    public LivingEntity asLivingEntity() { return this; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /**
     * Appends here, so the same effect can be listed twice, while Minecraft replaces or merges an
     * effect of the same kind.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) { return effects.add(effect); }
    public List<MobEffectInstance> getActiveEffects() { return effects; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every hit during the cooldown is refused here, while Minecraft lets a stronger hit
        // through and deals only the difference.
        if (isRemoved() || isDeadOrDying() || damageCooldownTime > 0) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        float damage = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armored = CombatRules.getDamageAfterAbsorb(this, damage, source, getArmorValue(),
                    (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            container.setReduction(DamageContainer.Reduction.ARMOR, damage - armored);
        }
        damageCooldownTime = 10;
        setHealth(health - Math.max(0f, container.getNewDamage()));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, container.getNewDamage()));
        if (isDeadOrDying()) NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        return true;
    }

    /** Pushes the entity away from (x, z) by strength, less its knockback resistance. */
    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        // Adds to the current motion here, while Minecraft halves the horizontal motion first and
        // changes vertical speed only on the ground, up to 0.4.
        setDeltaMovement(getDeltaMovement().add(-push.x, strength / 2, -push.z));
    }

    @Override
    public void tick() {
        super.tick();
        if (damageCooldownTime > 0) damageCooldownTime--;
        if (swinging && ++swingTime >= 6) swinging = false;
        // Removed at once here, while Minecraft plays a 20-tick death animation first.
        if (isDeadOrDying() && !(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }
}
