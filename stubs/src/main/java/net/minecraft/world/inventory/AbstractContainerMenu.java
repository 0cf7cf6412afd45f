// Stand-in for Minecraft's AbstractContainerMenu (see README: stubs/).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** PICKUP takes the slot's item only where the slot allows it; QUICK_MOVE goes through quickMoveStack. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The button is ignored and a carried item is never put down; Minecraft takes half on a
        // right click and places or swaps a carried item.
        Slot slot = getSlot(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (carried.isEmpty() && slot.mayPickup(player) && slot.hasItem()) {
            carried = slot.getItem();
            slot.set(ItemStack.EMPTY);
        }
    }
}
