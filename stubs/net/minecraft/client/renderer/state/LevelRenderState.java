// Stand-in for Minecraft's net.minecraft.client.renderer.state.LevelRenderState (plain, only what the mods read).
package net.minecraft.client.renderer.state;

/** What the level renderer extracted for this frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
