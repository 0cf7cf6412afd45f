// Stand-in for Minecraft's Enchantment (see README: stubs/): enchantments are told apart by
// their registry key alone.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
