// Stand-in for Minecraft's BlockEntity (see README: stubs/): the stand-in world has none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
