// Stand-in for Minecraft's EntitySpawnReason (see README: stubs/).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND
}
