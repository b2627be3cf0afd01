/*
 * Immutable record of a gun's magazine rounds, chamber flag and fire mode, with codecs for saved
 * data and the network; the with methods return changed copies.
 */
package de.ixvenia.b7arsenal.core.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Состояние заряда оружия: патроны, патронник и режим огня. */
public record GunState(int ammo, boolean chambered, FireMode fireMode) {

    public static final GunState EMPTY = new GunState(0, false, FireMode.SEMI);

    /**
     * Every field is optional and defaults to EMPTY's values, so an empty object decodes to EMPTY.
     */
    public static final Codec<GunState> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.INT.optionalFieldOf("ammo", 0).forGetter(GunState::ammo),
                    Codec.BOOL.optionalFieldOf("chambered", false).forGetter(GunState::chambered),
                    FireMode.CODEC.optionalFieldOf("fire_mode", FireMode.SEMI).forGetter(GunState::fireMode))
            .apply(instance, GunState::new));

    public static final StreamCodec<ByteBuf, GunState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            GunState::ammo,
            ByteBufCodecs.BOOL,
            GunState::chambered,
            FireMode.STREAM_CODEC,
            GunState::fireMode,
            GunState::new);

    /**
     * Counts the chambered round on top of the magazine: 30 ammo with a chambered round gives 31.
     */
    public int totalRounds() {
        return ammo + (chambered ? 1 : 0);
    }

    public GunState withAmmo(int count) {
        // Negative counts clamp to 0; there is no upper bound here, so capacity is left to the
        // caller.
        return new GunState(Math.max(0, count), chambered, fireMode);
    }

    public GunState withChambered(boolean value) {
        return new GunState(ammo, value, fireMode);
    }

    public GunState withFireMode(FireMode mode) {
        return new GunState(ammo, chambered, mode);
    }
}
