// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (plain, only what the mods call).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND }
