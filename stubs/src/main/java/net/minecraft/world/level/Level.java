// Stand-in for Minecraft's Level (see README: stubs/). The stand-in has only the server side;
// its one world is ServerLevel.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;

public abstract class Level {
    private final DamageSources damageSources = new DamageSources();

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    public boolean isClientSide() {
        return false;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public abstract MinecraftServer getServer();
}
