// Stand-in for Minecraft's Inventory (see README: stubs/): 36 main slots, then feet, legs,
// chest and head (36 to 39) and the offhand (40). Slot 0 is the main hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        clearContent();
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Fills matching stacks first, then the first empty main slot. False when it does not all fit. */
    public boolean add(ItemStack stack) {
        // Tops up only main slots, whereas the game tries the selected and offhand stacks first.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        return Arrays.stream(items).anyMatch(held -> !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack));
    }
}
