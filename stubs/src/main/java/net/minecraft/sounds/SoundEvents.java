// Stand-in for Minecraft's SoundEvents (see README: stubs/).
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ENDER_DRAGON_GROWL = new SoundEvent("entity.ender_dragon.growl");
    public static final SoundEvent BELL_BLOCK = new SoundEvent("block.bell.use");
}
