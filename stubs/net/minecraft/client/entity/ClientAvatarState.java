// Stand-in for Minecraft's net.minecraft.client.entity.ClientAvatarState (plain: the walk distance and view bob of a client player, per tick).
package net.minecraft.client.entity;

import net.minecraft.util.Mth;

/**
 * Walk cycle and bob of a player on the client. Each tick the walk distance grows by 0.6 of the
 * horizontal distance moved, and the bob eases 40% of the way towards that distance (at most 0.1)
 * on the ground, or towards 0 in the air.
 */
public class ClientAvatarState {
    private float walkDist;
    private float walkDistO;
    private float bob;
    private float bobO;

    public void tick(double horizontalDistance, boolean onGround) {
        walkDistO = walkDist;
        bobO = bob;
        walkDist += (float) horizontalDistance * 0.6f;
        float target = onGround ? Math.min(0.1f, (float) horizontalDistance) : 0f;
        bob += (target - bob) * 0.4f;
    }

    public float getInterpolatedWalkDistance(float partialTick) { return Mth.lerp(partialTick, walkDistO, walkDist); }

    /** The walk distance as the view bob uses it: extrapolated backwards from the last step. */
    public float getBackwardsInterpolatedWalkDistance(float partialTick) { return -(walkDist + (walkDist - walkDistO) * partialTick); }

    public float getInterpolatedBob(float partialTick) { return Mth.lerp(partialTick, bobO, bob); }
}
