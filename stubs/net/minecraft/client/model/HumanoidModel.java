// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel (plain, only what the mods call).
package net.minecraft.client.model;

/**
 * Its ArmPose has only four poses, whereas the game's enum has more, such as BLOCK and SPYGLASS.
 */
public class HumanoidModel {
    /** How the arms hold an item. */
    public enum ArmPose { EMPTY, ITEM, BOW_AND_ARROW, CROSSBOW_HOLD }
}
