// Stand-in for Minecraft's Position (see README: stubs/).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
