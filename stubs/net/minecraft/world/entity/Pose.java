// Stand-in for Minecraft's net.minecraft.world.entity.Pose (plain, only what the mods call).
package net.minecraft.world.entity;

/** Body poses; they change an entity's box and eye height. */
public enum Pose { STANDING, CROUCHING, SWIMMING }
