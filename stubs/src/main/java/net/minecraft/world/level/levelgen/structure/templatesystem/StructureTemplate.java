// Stand-in for Minecraft's StructureTemplate (see README: stubs/): reads a structure file's size,
// palette and blocks, and sets those blocks in the world. Entities in the file are not placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        CompoundBinaryTag nbt = tag.tag();
        ListBinaryTag sizeList = nbt.getList("size");
        size = new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2));

        List<BlockState> palette = new ArrayList<>();
        // Only the single palette list is read; Minecraft also reads files holding several
        // palettes.
        for (BinaryTag entry : nbt.getList("palette")) {
            CompoundBinaryTag paletteEntry = (CompoundBinaryTag) entry;
            ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.parse(paletteEntry.getString("Name")));
            BlockState state = blockGetter.getOrThrow(key).value().defaultBlockState();
            CompoundBinaryTag properties = paletteEntry.getCompound("Properties");
            for (Property<?> property : state.getProperties()) {
                if (properties.keySet().contains(property.getName())) {
                    state = withValue(state, property, properties.getString(property.getName()));
                }
            }
            palette.add(state);
        }

        blocks.clear();
        for (BinaryTag entry : nbt.getList("blocks")) {
            CompoundBinaryTag block = (CompoundBinaryTag) entry;
            ListBinaryTag pos = block.getList("pos");
            blocks.put(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(block.getInt("state")));
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }

    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // Settings, pivot and random are ignored, so no rotation or mirror applies, and block
        // entity data is not set; Minecraft applies these.
        blocks.forEach((relative, state) -> level.setBlock(pos.offset(relative), state, flags));
        // Always true here; Minecraft returns false for an empty template.
        return true;
    }

    public Vec3i getSize() {
        return size;
    }
}
