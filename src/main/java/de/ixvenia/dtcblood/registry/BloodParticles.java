/*
 * Registers the blood particle types in the "b7_blood" namespace through one deferred register.
 * The register must be attached to a mod event bus with register before any holder can resolve.
 * The spray type uses fixed codecs. Each blob kind gets its own entry from the blob helper, with
 * codecs chosen by kind, and of maps a kind back to its holder.
 */
package de.ixvenia.dtcblood.registry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import de.ixvenia.dtcblood.particle.BlobOptions;
import de.ixvenia.dtcblood.particle.BloodParticleType;
import de.ixvenia.dtcblood.particle.SprayOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;

/**
 * The blood particle types: the spray and one type per {@link BlobOptions.Kind}.
 */
public final class BloodParticles {

    private BloodParticles() {}

    public static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "b7_blood");

    public static void register(IEventBus bus) {
        // Holders only resolve once the bus fires registration, so calling get on them earlier
        // fails.
        TYPES.register(bus);
    }

    /**
     * The supplier delays building the type until registration runs.
     */
    public static final DeferredHolder<ParticleType<?>, BloodParticleType<SprayOptions>> SPRAY = TYPES.register("spray",
            () -> new BloodParticleType<>(false, SprayOptions.CODEC, SprayOptions.STREAM_CODEC));

    // Each blob kind has its own registry id and its own codec/stream-codec pair,
    // selected by the {@link BlobOptions.Kind}.
    public static final DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> DROP = blob("drop", BlobOptions.Kind.DROP);
    public static final DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> SPLAT = blob("splat", BlobOptions.Kind.SPLAT);
    public static final DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> POOL = blob("pool", BlobOptions.Kind.POOL);
    public static final DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> DRIP = blob("drip", BlobOptions.Kind.DRIP);

    /** The registered blob type for a given kind. */
    public static DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> of(BlobOptions.Kind kind) {
        // The switch has no default, so a new Kind constant without a case here fails to compile.
        return switch (kind) {
            case DROP -> DROP;
            case SPLAT -> SPLAT;
            case POOL -> POOL;
            case DRIP -> DRIP;
        };
    }

    private static DeferredHolder<ParticleType<?>, BloodParticleType<BlobOptions>> blob(String path, BlobOptions.Kind kind) {
        // The kind picks the codec pair, so one kind's options are encoded with that kind's
        // codecs.
        return TYPES.register(path,
                () -> new BloodParticleType<>(false, BlobOptions.codec(kind), BlobOptions.streamCodec(kind)));
    }
}
