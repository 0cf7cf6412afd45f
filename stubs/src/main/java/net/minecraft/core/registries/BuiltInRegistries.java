// Stand-in for Minecraft's BuiltInRegistries (see README: stubs/).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, null);
    public static final MappedRegistry<Potion> POTION = new MappedRegistry<>(Registries.POTION, null);
    /**
     * The villager registries create an entry for any key asked for, while Minecraft's hold only
     * registered ones.
     */
    public static final MappedRegistry<VillagerType> VILLAGER_TYPE = new MappedRegistry<>(Registries.VILLAGER_TYPE, k -> new VillagerType());
    public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION = new MappedRegistry<>(Registries.VILLAGER_PROFESSION, k -> new VillagerProfession());
}
