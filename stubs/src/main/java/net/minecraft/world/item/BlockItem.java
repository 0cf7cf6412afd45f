// Stand-in for Minecraft's BlockItem (see README: stubs/).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, String id) {
        // The stack size here is always 64, though Minecraft beds stack to 1.
        super(id, 64);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return super.getDescriptionId().replaceFirst("^item", "block");
    }
}
