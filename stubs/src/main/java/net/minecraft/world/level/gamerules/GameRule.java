// Stand-in for Minecraft's GameRule (see README: stubs/).
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
