// Stand-in for Minecraft's NbtIo (see README: stubs/): reads gzip NBT through adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // The accounter is ignored; Minecraft's enforces its size limit.
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP));
    }
}
