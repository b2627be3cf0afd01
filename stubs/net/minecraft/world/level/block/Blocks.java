// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (only a few vanilla blocks the host and tests need).
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A few vanilla blocks: air, the stone floor, glass (bullets break it), fire and water. Registered by BuiltInRegistries. */
public final class Blocks {
    public static final Map<String, Block> VANILLA = new LinkedHashMap<>();

    public static final Block AIR = add("air", new Block(BlockBehaviour.Properties.of().noCollision()) {
        @Override
        public boolean isAir() { return true; }
    });
    public static final Block STONE = add("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS = add("glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = add("fire", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block WATER = add("water", new Block(BlockBehaviour.Properties.of().noCollision()));

    private Blocks() {}

    private static Block add(String id, Block block) {
        VANILLA.put(id, block);
        return block;
    }
}
