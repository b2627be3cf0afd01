// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (plain: present while connected).
package net.minecraft.client.multiplayer;

/** The client's connection to the server; payloads travel through standin.Network. */
public class ClientPacketListener { }
