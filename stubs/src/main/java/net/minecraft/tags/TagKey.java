// Stand-in for Minecraft's TagKey (see README: stubs/): membership is a rule over the values.
package net.minecraft.tags;

import java.util.function.Predicate;

public final class TagKey<T> {
    private final Predicate<T> members;

    public TagKey(Predicate<T> members) {
        this.members = members;
    }

    public boolean contains(T value) {
        return members.test(value);
    }
}
