// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ViewportEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Posted while the world camera is set up for a frame. */
public abstract class ViewportEvent extends Event {
    /**
     * The camera is dropped here, while NeoForge's ViewportEvent returns it from getCamera.
     */
    protected ViewportEvent(Camera camera) { }

    /** The field of view of the world, in degrees. */
    public static class ComputeFov extends ViewportEvent {
        private float fov;

        public ComputeFov(Camera camera, float fov) {
            super(camera);
            this.fov = fov;
        }

        public float getFOV() { return fov; }
        public void setFOV(float fov) { this.fov = fov; }
    }

    /** The camera's yaw, pitch and roll, in degrees. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, float yaw, float pitch, float roll) {
            super(camera);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public float getPitch() { return pitch; }
        public float getRoll() { return roll; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public void setRoll(float roll) { this.roll = roll; }
    }
}
