// Stand-in for Minecraft's Registry (see README: stubs/).
package net.minecraft.core;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    Holder<T> wrapAsHolder(T value);
}
