// Stand-in for Minecraft's net.minecraft.client.renderer.state.CameraRenderState (plain, only what the mods read).
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

/** Where the camera stood for this frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
