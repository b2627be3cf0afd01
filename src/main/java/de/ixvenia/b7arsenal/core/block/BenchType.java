/*
 * Names the three workbench kinds, each with a block id and a shorter recipe bench key. The block
 * id also serves as the serialized name, so the codec reads and writes values such as
 * "gun_workbench" rather than the enum constant name.
 */
package de.ixvenia.b7arsenal.core.block;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The three paths of the workbench family. */
public enum BenchType implements StringRepresentable {
    GUN("gun_workbench", "gun"),
    AMMO("ammo_workbench", "ammo"),
    ATTACHMENT("attachment_workbench", "attachment");

    public static final Codec<BenchType> CODEC = StringRepresentable.fromEnum(BenchType::values);

    private final String blockId;
    private final String bench;

    BenchType(String blockId, String bench) {
        this.blockId = blockId;
        this.bench = bench;
    }

    public String blockId() {
        return blockId;
    }

    /** Bench key used by recipes for this bench type. */
    public String recipeBench() {
        return bench;
    }

    /**
     * Serializing by blockId rather than by constant name means that renaming a blockId changes
     * which strings the codec accepts in stored data.
     */
    @Override
    public String getSerializedName() {
        return blockId;
    }
}
