// Stand-in for Minecraft's EquipmentSlot (see README: stubs/).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
