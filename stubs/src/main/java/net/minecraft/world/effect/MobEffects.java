// Stand-in for Minecraft's MobEffects (see README: stubs/).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> HASTE = effect("haste"), REGENERATION = effect("regeneration"),
            MINING_FATIGUE = effect("mining_fatigue"), BLINDNESS = effect("blindness"), SLOWNESS = effect("slowness"),
            HERO_OF_THE_VILLAGE = effect("hero_of_the_village");

    /**
     * Direct holders, unlike Minecraft's registered effect references.
     */
    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
