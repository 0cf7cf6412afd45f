// Stand-in for Minecraft's NumberFormat (see README: stubs/).
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
}
