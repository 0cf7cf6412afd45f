// Stand-in for Minecraft's Rotations (see README: stubs/).
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
}
