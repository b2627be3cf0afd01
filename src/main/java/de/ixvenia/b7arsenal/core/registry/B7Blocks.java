/*
 * Registers one workbench block for every BenchType value, and every block gets the same metal
 * properties. The deferred handles are stored in an enum map, so other code such as B7Items can
 * look up a bench's block by its type.
 */
package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.block.WorkbenchBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Workbench blocks, one per bench type. */
public final class B7Blocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("b7_arsenal");

    /**
     * The static initializer fills this map once, putting every BenchType value, and afterwards
     * the map is only read through bench.
     */
    private static final Map<BenchType, DeferredBlock<WorkbenchBlock>> BENCHES = new EnumMap<>(BenchType.class);

    static {
        for (BenchType type : BenchType.values()) {
            // The lambda captures the loop's type, so each WorkbenchBlock knows its bench.
            // Hardness is 3.5 and blast resistance is 6.0. noOcclusion keeps the block from hiding
            // neighbouring faces. The block drops only when mined with the correct tool.
            BENCHES.put(type, BLOCKS.registerBlock(type.blockId(), properties -> new WorkbenchBlock(type, properties), () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
        }
    }

    private B7Blocks() { }

    public static DeferredBlock<WorkbenchBlock> bench(BenchType type) {
        return BENCHES.get(type);
    }
}
