// Stand-in for Minecraft's Block (see README: stubs/).
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final String id;
    private final BlockState defaultState;
    private Item item;

    public Block(String id, Map<Property<?>, Comparable<?>> defaults) {
        this.id = id;
        this.defaultState = new BlockState(this, defaults);
        BuiltInRegistries.BLOCK.register(id, this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        // Every block, air included, gets a new block item on first call; Minecraft gives air for
        // blocks without an item.
        if (item == null) item = new BlockItem(this, id);
        return item;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
