// Stand-in for Minecraft's MobEffect (see README: stubs/).
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
