// Stand-in for Minecraft's net.minecraft.client.Camera (plain: placed at the player's eyes, turned as the player looks).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The world camera; its rotation turns camera space (forward -Z) to the world. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** Host, every frame: the camera follows the entity's eyes and rotation. */
    public void setup(Entity entity) {
        // Unlike the real Camera, no partial-tick interpolation and no third-person pull-back.
        position = entity.getEyePosition();
        rotation.rotationYXZ((float) Math.toRadians(180f - entity.getYRot()), (float) Math.toRadians(-entity.getXRot()), 0f);
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
}
