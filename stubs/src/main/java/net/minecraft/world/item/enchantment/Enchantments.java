// Stand-in for Minecraft's Enchantments (see README: stubs/).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity"), EFFICIENCY = key("efficiency"),
            KNOCKBACK = key("knockback"), POWER = key("power"), PROTECTION = key("protection"), PUNCH = key("punch"),
            SHARPNESS = key("sharpness"), UNBREAKING = key("unbreaking");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
