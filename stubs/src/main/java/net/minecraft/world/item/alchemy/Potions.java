// Stand-in for Minecraft's Potions (see README: stubs/).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Potions {
    /**
     * Potions carry no effects here, unlike Minecraft.
     */
    public static final Holder<Potion> LEAPING = BuiltInRegistries.POTION.register("leaping", new Potion());
    public static final Holder<Potion> STRENGTH = BuiltInRegistries.POTION.register("strength", new Potion());
    public static final Holder<Potion> INVISIBILITY = BuiltInRegistries.POTION.register("invisibility", new Potion());
}
