// Stand-in for Minecraft's EntityDataAccessor (see README: stubs/).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, T defaultValue) {
}
