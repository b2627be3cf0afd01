/*
 * Connects two CombatHook features to DTC Survival and DTC Core by reflection, each with its own
 * ready/broken pair and one-time warning. Stamina restore calls a static restore method. Rifle
 * bleeding builds an observation from two progression snapshots and hands DTC's bleed service that
 * observation, a supplier that rebuilds it and a liveness check. The plain bleeding effect is used
 * only when the DTC bleed path cannot be set up or throws. A refused or unobservable DTC bleed
 * simply returns false.
 */
package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.server.hook.CombatHook;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The DTC Survival half of {@link CombatHook}: stamina restore and rifle bleeding, resolved
 * reflectively so the artifact boots without DTC. Falls back to a plain bleeding effect when
 * the DTC bleed path is unavailable.
 */
final class DtcCombat implements CombatHook {

    private static final String STAMINA = "com.dtc.survival.engine.StaminaService";
    private static final String BLEED = "com.dtc.survival.combat.CuttingBleedService";
    private static final String OBSERVATION = "com.dtc.survival.combat.CombatRecoveryRules$Observation";
    private static final String API = "de.ixvenia.dtccore.api.CharacterProgressionApi";
    private static final String RANKS = "de.ixvenia.dtccore.api.skill.CharacterSkillRanks$Snapshot";
    private static final String LEDGER = "de.ixvenia.dtccore.api.CharacterProgressionApi$Snapshot";
    /**
     * Registry id of the fallback bleeding effect; plainBleed does nothing when no effect is
     * registered under it.
     */
    private static final Identifier BLEEDING =
            Identifier.fromNamespaceAndPath("b7_gear", "bleeding");
    /**
     * Separate warning flags, so a stamina failure does not hide a later bleed failure in the log.
     */
    private static final boolean[] WARNED_STAMINA = {false};
    private static final boolean[] WARNED_BLEED = {false};

    private @Nullable Method restoreMethod;
    private boolean staminaReady, staminaBroken;

    private @Nullable Method afterRifleHitMethod, ranksMethod, ledgerMethod;
    private @Nullable Constructor<?> observationCtor;
    private boolean bleedReady, bleedBroken;

    @Override
    public boolean restoreStamina(ServerPlayer player, float amount) {
        if (!DtcReflect.enabled() || !initStamina()) return false;
        try {
            // Any failure here disables stamina restoring for the rest of the session, because
            // initStamina will not retry once staminaBroken is set.
            restoreMethod.invoke(null, player, amount);
            return true;
        } catch (RuntimeException | ReflectiveOperationException e) {
            staminaBroken = true;
            staminaReady = false;
            DtcReflect.warnOnce(WARNED_STAMINA, "stamina", e);
            return false;
        }
    }

    /**
     * DtcReflect.method returns null for a null class, so a missing StaminaService lands in the
     * same broken branch as a missing method.
     */
    private boolean initStamina() {
        if (staminaReady) return true;
        if (staminaBroken) return false;
        restoreMethod = DtcReflect.method(DtcReflect.cls(STAMINA), "restore",
                ServerPlayer.class, float.class);
        if (restoreMethod == null) {
            staminaBroken = true;
            return false;
        }
        staminaReady = true;
        return true;
    }

    @Override
    public boolean rifleBleed(ServerPlayer shooter, LivingEntity victim) {
        if (!DtcReflect.enabled()) return false;
        if (initBleed()) {
            try {
                // A null server makes observation return null, so the hit ends as false without
                // the fallback.
                MinecraftServer server = shooter.level().getServer();
                Object observation = observation(server, shooter.getUUID());
                // Without both snapshots no bleed is applied, and the fallback is skipped as well.
                if (observation == null) return false;
                // Lets the bleed service rebuild the observation from fresh snapshots later,
                // instead of reusing the one taken at hit time.
                Supplier<Object> observe = () -> observation(server, shooter.getUUID());
                // Reports false as soon as either entity dies or is removed.
                BooleanSupplier alive = () -> shooter.isAlive() && !shooter.isRemoved()
                        && victim.isAlive() && !victim.isRemoved();
                Object accepted = afterRifleHitMethod.invoke(null, shooter, victim,
                        observation, observe, alive);
                // Any non-Boolean result counts as refused.
                return accepted instanceof Boolean b && b;
            } catch (RuntimeException | ReflectiveOperationException e) {
                // After one failure the DTC path stays off and every later call goes straight to
                // plainBleed.
                bleedBroken = true;
                bleedReady = false;
                DtcReflect.warnOnce(WARNED_BLEED, "rifle bleeding", e);
                // fall back to the plain bleed below
            }
        }
        return plainBleed(shooter, victim);
    }

    /**
     * All four reflective pieces must resolve; if any one is missing, the bleed bridge is marked
     * broken for good without a warning.
     */
    private boolean initBleed() {
        if (bleedReady) return true;
        if (bleedBroken) return false;
        Class<?> observationClass = DtcReflect.cls(OBSERVATION);
        Class<?> ranksClass = DtcReflect.cls(RANKS);
        Class<?> ledgerClass = DtcReflect.cls(LEDGER);
        Class<?> api = DtcReflect.cls(API);
        // afterRifleHit's signature includes the observation class, so the lookup is skipped when
        // that class is absent.
        afterRifleHitMethod = observationClass == null ? null : DtcReflect.method(
                DtcReflect.cls(BLEED), "afterRifleHit", ServerPlayer.class,
                LivingEntity.class, observationClass, Supplier.class, BooleanSupplier.class);
        ranksMethod = DtcReflect.method(api, "skillRanksSnapshot", MinecraftServer.class, UUID.class);
        ledgerMethod = DtcReflect.method(api, "snapshot", UUID.class);
        try {
            // Observation is built from a ranks snapshot and a ledger snapshot, in that order.
            observationCtor = observationClass == null || ranksClass == null || ledgerClass == null
                    ? null : observationClass.getConstructor(ranksClass, ledgerClass);
        } catch (LinkageError | NoSuchMethodException e) {
            observationCtor = null;
        }
        if (afterRifleHitMethod == null || ranksMethod == null || ledgerMethod == null
                || observationCtor == null) {
            bleedBroken = true;
            return false;
        }
        bleedReady = true;
        return true;
    }

    /**
     * Lookup failures here return null without disabling the bridge, so a single bad snapshot
     * affects only the current hit.
     */
    private @Nullable Object observation(@Nullable MinecraftServer server, UUID uuid) {
        if (server == null) return null;
        try {
            Object ranks = ranksMethod.invoke(null, server, uuid);
            Object ledger = ledgerMethod.invoke(null, uuid);
            // Both snapshots must be present to build an observation.
            return ranks instanceof Optional<?> r
                    && !r.isEmpty() && ledger instanceof Optional<?> l
                    && !l.isEmpty() ? observationCtor.newInstance(r.get(), l.get()) : null;
        } catch (RuntimeException | ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Used when DTC bleeding is unavailable; returns false when the effect is unregistered,
     * otherwise whatever addEffect reports.
     */
    private static boolean plainBleed(ServerPlayer shooter, LivingEntity victim) {
        var effect = BuiltInRegistries.MOB_EFFECT.getOptional(BLEEDING);
        if (effect.isEmpty()) return false;
        var holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get());
        // 400 ticks is 20 seconds at the normal 20 ticks per second, amplifier 0, with the ambient
        // and visible flags set.
        return victim.addEffect(new MobEffectInstance(holder, 400, 0, true, true), shooter);
    }
}
