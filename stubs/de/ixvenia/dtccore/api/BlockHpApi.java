// Stand-in for DTC Core's de.ixvenia.dtccore.api.BlockHpApi (plain, only what b7_arsenal reaches).
package de.ixvenia.dtccore.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** Hit points per block, kept in memory; a block whose points run out is removed. */
public final class BlockHpApi {

    public static final double MAX_HP = 100.0;

    public enum DamageKind { PROJECTILE, SHOTGUN, ARMOR_PIERCING, EXPLOSION }

    /** What a block has left, and the kind of the last hit it took. */
    public record Damage(double hp, DamageKind lastKind) {}

    public record DamageResult(boolean accepted) {}

    private record Key(ServerLevel level, BlockPos pos) {}

    private static final Map<Key, Damage> BLOCKS = new ConcurrentHashMap<>();

    private BlockHpApi() {}

    public static DamageResult damage(ServerLevel level, BlockPos pos, double amount, double impulse,
                                      DamageKind kind, ServerPlayer player) {
        if (amount <= 0 || level.getBlockState(pos).isAir()) return new DamageResult(false);
        Key key = new Key(level, pos.immutable());
        double hp = Optional.ofNullable(BLOCKS.get(key)).map(Damage::hp).orElse(MAX_HP) - amount;
        if (hp <= 0) {
            BLOCKS.remove(key);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } else {
            BLOCKS.put(key, new Damage(hp, kind));
        }
        return new DamageResult(true);
    }

    public static Optional<Damage> damageAt(ServerLevel level, BlockPos pos) {
        return Optional.ofNullable(BLOCKS.get(new Key(level, pos.immutable())));
    }
}
