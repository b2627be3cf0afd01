// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (plain: the partial tick of a frame).
package net.minecraft.client;

/** How far the frame lies between two ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
