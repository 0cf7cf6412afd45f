// Stand-in for Minecraft's Potion (see README: stubs/).
package net.minecraft.world.item.alchemy;

public class Potion {
}
