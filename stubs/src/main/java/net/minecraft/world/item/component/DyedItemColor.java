// Stand-in for Minecraft's DyedItemColor (see README: stubs/).
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
