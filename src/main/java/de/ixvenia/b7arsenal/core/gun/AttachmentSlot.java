/*
 * Fixed set of gun attachment slots, each with a serialized name and the model bone its attachment
 * is mounted on. The name serves data, translation keys and lookup.
 */
package de.ixvenia.b7arsenal.core.gun;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/** Гнёзда обвеса оружия и кость модели, к которой крепится прибор. */
public enum AttachmentSlot implements StringRepresentable {
    SCOPE("scope", "mount_scope"),
    MUZZLE("muzzle", "mount_muzzle"),
    GRIP("grip", "mount_grip"),
    STOCK("stock", "mount_stock"),
    LASER("laser", "mount_laser"),

    /** Удлинитель магазина; крепится к кости магазина. */
    EXTENDED_MAG("extended_mag", "mag");

    public static final Codec<AttachmentSlot> CODEC =
            StringRepresentable.fromEnum(AttachmentSlot::values);
    /**
     * Sent over the network as the ordinal, so both sides must share the same constant order, and
     * an out-of-range index fails on values()[index].
     */
    public static final StreamCodec<ByteBuf, AttachmentSlot> STREAM_CODEC =
            ByteBufCodecs.idMapper(index -> values()[index], Enum::ordinal);

    private final String name;
    private final String mountBone;

    AttachmentSlot(String name, String mountBone) {
        this.name = name;
        this.mountBone = mountBone;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Кость модели для крепления. */
    public String mountBone() {
        return mountBone;
    }

    public String translationKey() {
        return "b7_arsenal.slot." + name;
    }

    /**
     * Case-sensitive match on the serialized name; an unknown name gives null rather than a
     * default.
     */
    public static @Nullable AttachmentSlot byName(String name) {
        for (var slot : values()) {
            if (slot.name.equals(name)) {
                return slot;
            }
        }
        return null;
    }
}
