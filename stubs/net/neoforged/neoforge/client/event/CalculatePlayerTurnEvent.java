// Stand-in for NeoForge's net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** The mouse sensitivity (0..1 option value) used to turn the player this frame. */
public class CalculatePlayerTurnEvent extends Event {
    private double mouseSensitivity;

    public CalculatePlayerTurnEvent(double mouseSensitivity) { this.mouseSensitivity = mouseSensitivity; }

    public double getMouseSensitivity() { return mouseSensitivity; }
    public void setMouseSensitivity(double sensitivity) { mouseSensitivity = sensitivity; }
}
