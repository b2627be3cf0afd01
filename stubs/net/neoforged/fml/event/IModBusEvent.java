// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent (plain marker).
package net.neoforged.fml.event;

/** Events posted on a mod's own bus. */
public interface IModBusEvent {
}
