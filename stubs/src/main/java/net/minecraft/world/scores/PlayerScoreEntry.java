// Stand-in for Minecraft's PlayerScoreEntry (see README: stubs/).
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {
}
