// Stand-in for Minecraft's GameType (see README: stubs/).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
