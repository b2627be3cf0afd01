/*
 * Exercises b7_wild's server hooks by posting NeoForge events straight onto the event bus and
 * reading what they print to System.err. One test posts ServerStartedEvent and checks the
 * self-check line. The others ask FoundationTerrainFilterIndex whether the generator's terrain
 * fits the ruins filter, and it answers yes only while a probe is attached between a level's Load
 * and Unload. Tests tagged other-mods need b7_settlements present. Because the host and its level
 * are shared, the last of them posts Load again so the probe stays attached.
 */
package de.ixvenia.b7wild;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sevendaystocraft.settlements.runtime.worldgen.placement.FoundationTerrainFilter;
import de.sevendaystocraft.settlements.runtime.worldgen.placement.FoundationTerrainFilterIndex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Host;

/** b7_wild: the self-check at server start, and the terrain probe with and without b7_settlements. */
class B7WildTest {
    /** The filter of data/b7_wild/worldgen/structure_set/ruins.json. */
    private static final FoundationTerrainFilter RUINS = new FoundationTerrainFilter(9, 7, 2);

    /**
     * Captures everything written to System.err while the action runs; the finally block restores
     * the original stream even if the action throws, so later output does not vanish into the
     * buffer.
     */
    private static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush is on, so each println reaches the buffer before toString reads it.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /**
     * The generator state of the host's level, the one a probe is attached to or released from.
     */
    private static ChunkGeneratorStructureState state() {
        return Host.get().level().getChunkSource().getGeneratorState();
    }

    @Test
    void selfCheckCountsWhatTheServerLoadedAndNamesUnreadableTemplates() {
        Host host = Host.get();
        // without b7_settlements the set's neoforge:conditions keep it out; the test pack adds broken.nbt
        String log = log(() -> NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server())));
        // templates=1/2 means one of the two templates could be read, and broken is named as the
        // unreadable one.
        assertTrue(log.contains("B7_WILD selfcheck templates=1/2 structures=1 sets=0 loot_tables=0 UNREADABLE: b7_wild:broken"), log);
    }

    @Test
    void withoutSettlementsNoProbeIsAttachedAndUnloadStaysQuiet() {
        Host host = Host.get();
        // Checked before and after a Load/Unload pair: without the other mod the index says no
        // both times and nothing is logged.
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, 0, 0, Rotation.NONE));
        String log = log(() -> {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(host.level()));
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.level()));
        });
        assertFalse(log.contains("B7_WILD"), log);
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, 0, 0, Rotation.NONE));
    }

    @Test
    @Tag("other-mods")
    void probeAnswersTheSetsFilterFromTheGenerator() {
        Host.get();
        // plains around the spawn; the ground rises a block per block east of x 64; sea west of x -64
        assertTrue(FoundationTerrainFilterIndex.supports(state(), RUINS, 0, 0, Rotation.NONE));
        // Worked: unturned, the 9-wide footprint at x 60 reaches x 68, and past x 64 the ground
        // climbs 4 blocks, more than the step of 2.
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, 60, 0, Rotation.NONE));
        // turned, the footprint is 7 wide along x: 64..66 is within the step of 2
        assertTrue(FoundationTerrainFilterIndex.supports(state(), RUINS, 60, 0, Rotation.CLOCKWISE_90));
        // x -100 lies in the sea, so no footprint fits there.
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, -100, 0, Rotation.NONE));
        // only the filters of b7_wild's own sets are served
        assertFalse(FoundationTerrainFilterIndex.supports(state(), new FoundationTerrainFilter(1, 1, 0), 0, 0, Rotation.NONE));
    }

    @Test
    @Tag("other-mods")
    void unloadAndServerStopReleaseTheProbe() {
        Host host = Host.get();
        String unload = log(() -> NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.level())));
        assertTrue(unload.contains("B7_WILD terrain probe released for minecraft:overworld"), unload);
        // After release the spawn plains that passed before no longer pass, which shows the answer
        // came from the probe.
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, 0, 0, Rotation.NONE));

        String load = log(() -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(host.level())));
        // Only RUINS is counted, the single filter the index serves.
        assertTrue(load.contains("B7_WILD terrain probe attached for 1 filter(s)"), load);
        String stop = log(() -> NeoForge.EVENT_BUS.post(new ServerStoppedEvent(host.server())));
        assertTrue(stop.contains("B7_WILD terrain probe released for minecraft:overworld"), stop);
        assertFalse(FoundationTerrainFilterIndex.supports(state(), RUINS, 0, 0, Rotation.NONE));
        // attached again for the other tests of this JVM
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(host.level()));
    }
}
