package de.ixvenia.b7arsenal.port201;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Interaction range with Forge's per-player reach applied. All checks compare the squared distance from the
 * player's eye to the target box against the squared reach.
 */
public final class PortReach {

    private PortReach() {
    }

    /** How far this player may reach entities. */
    public static double entityInteractionRange(Player player) {
        return player.getEntityReach();
    }

    /** How far this player may reach blocks. */
    public static double blockInteractionRange(Player player) {
        return player.getBlockReach();
    }

    /** Whether the target AABB is within entity reach plus {@code extraReach}. */
    public static boolean canInteractWithEntity(Player player, AABB targetHitbox, double extraReach) {
        double reach = player.getEntityReach() + extraReach;
        // Comparing squares avoids a square root. The test is strict: reach 3 plus extra 1 gives
        // 4, so the check passes only when the squared distance is below 16.
        return targetHitbox.m_272282_(player.m_146892_()) < reach * reach;
    }

    /** {@link #canInteractWithEntity} for a concrete entity's current hitbox. */
    public static boolean canInteractWithEntity(Player player, Entity target, double extraReach) {
        return canInteractWithEntity(player, target.m_20191_(), extraReach);
    }

    /** Whether the block's box is within block reach plus {@code extraReach}. */
    public static boolean canInteractWithBlock(Player player, BlockPos pos, double extraReach) {
        double reach = player.getBlockReach() + extraReach;
        // The box is the whole one-block cell at pos, measured from the eye like the entity check.
        return new AABB(pos).m_272282_(player.m_146892_()) < reach * reach;
    }

    /** Same as {@link #canInteractWithEntity(Player, AABB, double)}. */
    public static boolean isWithinEntityInteractionRange(Player player, AABB targetHitbox, double extraReach) {
        return canInteractWithEntity(player, targetHitbox, extraReach);
    }

    /** Same as {@link #canInteractWithBlock}. */
    public static boolean isWithinBlockInteractionRange(Player player, BlockPos pos, double extraReach) {
        return canInteractWithBlock(player, pos, extraReach);
    }

    /** The player's eye position, the origin every reach check measures from. */
    public static Vec3 eye(Player player) {
        return player.m_146892_();
    }
}
