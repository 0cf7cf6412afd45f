// Stand-in for Minecraft's Relative (see README: stubs/).
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
