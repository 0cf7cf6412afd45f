// Stand-in for Minecraft's LevelChunk (see README: stubs/): the stand-in world has no chunks.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
