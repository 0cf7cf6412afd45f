// Stand-in for Minecraft's ClickType (see README: stubs/).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
