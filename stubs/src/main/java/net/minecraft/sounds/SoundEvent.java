// Stand-in for Minecraft's SoundEvent (see README: stubs/).
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
