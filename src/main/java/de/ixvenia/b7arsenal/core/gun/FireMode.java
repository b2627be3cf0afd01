/*
 * Gun fire modes, stored in data by their lowercase name and over the network by ordinal.
 */
package de.ixvenia.b7arsenal.core.gun;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** Режимы стрельбы. */
public enum FireMode implements StringRepresentable {
    SEMI("semi"),
    AUTO("auto"),
    BURST("burst");

    public static final Codec<FireMode> CODEC = StringRepresentable.fromEnum(FireMode::values);
    /**
     * Ordinal encoding ties network ids to the declaration order of the constants.
     */
    public static final StreamCodec<ByteBuf, FireMode> STREAM_CODEC =
            ByteBufCodecs.idMapper(index -> values()[index], Enum::ordinal);

    private final String name;

    FireMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public String translationKey() {
        return "b7_arsenal.fire_mode." + name;
    }

    /**
     * Matches case-insensitively and never returns null: an unknown name falls back to SEMI,
     * unlike the null result of AttachmentSlot.byName.
     */
    public static FireMode byName(String name) {
        for (var mode : values()) {
            if (mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return SEMI;
    }
}
