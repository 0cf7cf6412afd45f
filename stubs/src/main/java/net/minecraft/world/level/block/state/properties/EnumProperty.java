// Stand-in for Minecraft's EnumProperty (see README: stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Optional;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    public EnumProperty(String name, Class<T> type) {
        super(name);
        this.type = type;
    }

    @Override
    public Optional<T> getValue(String text) {
        // Matches any case; Minecraft needs the exact lowercase name.
        return Arrays.stream(type.getEnumConstants()).filter(c -> c.name().equalsIgnoreCase(text)).findFirst();
    }
}
