// Stand-in for Minecraft's DisplaySlot (see README: stubs/).
package net.minecraft.world.scores;

/**
 * Minecraft also has team sidebar slots.
 */
public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
