// Stand-in for Minecraft's Packet (see README: stubs/).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
