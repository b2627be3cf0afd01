// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (plain, only what the mods call and override).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/** The behaviour shared by all blocks; subclasses override what they do differently. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Whether rays and entities are stopped by it. */
    public boolean hasCollision() { return properties.hasCollision; }

    /** A player uses the block with an empty hand (or an item that did nothing with it). */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The stand-in keeps only collision: nothing is mined, drawn or heard, so the other properties are not kept. */
    public static class Properties {
        boolean hasCollision = true;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { return this; }

        public Properties strength(float destroyTime, float explosionResistance) { return this; }

        public Properties sound(SoundType type) { return this; }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties noOcclusion() { return this; }

        public Properties requiresCorrectToolForDrops() { return this; }
    }
}
