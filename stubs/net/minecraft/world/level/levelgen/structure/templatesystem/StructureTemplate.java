// Stand-in for Minecraft's StructureTemplate (plain: the size read from the template file; nothing is placed).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public record StructureTemplate(int sizeX, int sizeY, int sizeZ) {}
