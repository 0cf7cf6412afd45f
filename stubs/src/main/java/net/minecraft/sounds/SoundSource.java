// Stand-in for Minecraft's SoundSource (see README: stubs/).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
