// Stand-in for Minecraft's VillagerProfession (see README: stubs/).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class VillagerProfession {
    public static final ResourceKey<VillagerProfession> NONE = key("none"), TOOLSMITH = key("toolsmith");

    private static ResourceKey<VillagerProfession> key(String name) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
    }
}
