/*
 * Holds an immutable map from gun series to the field manual level read, with a codec for saved
 * data and one for network sync. Series that are absent read as level 0, and updates go through
 * with, which returns a new instance and never lowers a level.
 */
package de.ixvenia.b7arsenal.core.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What the player has read so far: field manual level per gun series.
 */
public record ManualKnowledge(Map<String, Integer> levels) {

    public ManualKnowledge(Map<String, Integer> levels) {
        // Map.copyOf makes every instance unmodifiable, even one decoded into a HashMap, and it
        // rejects null keys or values.
        this.levels = Map.copyOf(levels);
    }

    public static final ManualKnowledge EMPTY = new ManualKnowledge(Map.of());

    public static final MapCodec<ManualKnowledge> MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .fieldOf("levels")
                    .xmap(ManualKnowledge::new, ManualKnowledge::levels);

    public static final StreamCodec<ByteBuf, ManualKnowledge> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT)
                    .map(ManualKnowledge::new, m -> new HashMap<>(m.levels()));

    public int level(String series) {
        return levels.getOrDefault(series, 0);
    }

    public ManualKnowledge with(String series, int level) {
        Map<String, Integer> next = new HashMap<>(levels);
        // A stored level of 3 stays 3 when with is called with 2. For an absent series, level
        // returns 0, so 2 is stored.
        next.put(series, Math.max(level, level(series)));
        return new ManualKnowledge(next);
    }
}
