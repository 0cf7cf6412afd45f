// Stand-in for Minecraft's RegistryAccess (see README: stubs/).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        // Only the block and enchantment registries exist here, so lookupOrThrow fails for any
        // other key, unlike Minecraft.
        registries.put(Registries.BLOCK, BuiltInRegistries.BLOCK);
        registries.put(Registries.ENCHANTMENT, new MappedRegistry<>(Registries.ENCHANTMENT, k -> new Enchantment()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
