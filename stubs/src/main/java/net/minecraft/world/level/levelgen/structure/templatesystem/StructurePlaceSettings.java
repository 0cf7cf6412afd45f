// Stand-in for Minecraft's StructurePlaceSettings (see README: stubs/).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
