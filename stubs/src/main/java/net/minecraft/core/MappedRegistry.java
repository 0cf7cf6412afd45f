// Stand-in for Minecraft's MappedRegistry (see README: stubs/). A registry with a factory makes
// the entry for a key on first use, as data-driven registries hold whatever the data names.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<ResourceKey<T>, T> factory;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<ResourceKey<T>, T> factory) {
        this.key = key;
        this.factory = factory;
    }

    public Holder.Reference<T> register(String path, T value) {
        ResourceKey<T> valueKey = ResourceKey.create(key, Identifier.withDefaultNamespace(path));
        Holder.Reference<T> reference = new Holder.Reference<>(valueKey, value);
        // A repeated path silently replaces the entry here, while Minecraft throws on a duplicate
        // key.
        byKey.put(valueKey, reference);
        return reference;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> valueKey) {
        if (factory != null) {
            return Optional.of(byKey.computeIfAbsent(valueKey, k -> new Holder.Reference<>(k, factory.apply(k))));
        }
        return Optional.ofNullable(byKey.get(valueKey));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        for (Holder.Reference<T> reference : byKey.values()) {
            if (reference.value() == value) return reference;
        }
        return Holder.direct(value);
    }
}
