// Stand-in for Minecraft's InteractionResult (see README: stubs/).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
