// Stand-in for Minecraft's CompoundTag (see README: stubs/): wraps adventure-nbt's compound.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class CompoundTag {
    private final CompoundBinaryTag tag;

    public CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public CompoundBinaryTag tag() {
        return tag;
    }
}
