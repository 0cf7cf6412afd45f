// Stand-in for Minecraft's ItemTags (see README: stubs/).
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Membership comes from the item's toString ending in _sword, not from data-pack tag files as
     * in the game.
     */
    public static final TagKey<Item> SWORDS = new TagKey<>(i -> i.toString().endsWith("_sword"));
}
