package com.me.hypixelmod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Items a player keeps through a death: anything with a "Permanent" lore line, what the item shop
 * sells as permanent (armour sets and shears), and pickaxes and axes, which the respawn swaps for
 * wooden ones.
 */
public class BedWarsPermanentItemHandler {
    private static final Set<Item> SHOP_PERMANENT_ITEMS = Set.of(
            Items.CHAINMAIL_BOOTS, Items.CHAINMAIL_LEGGINGS, Items.IRON_BOOTS, Items.IRON_LEGGINGS,
            Items.DIAMOND_BOOTS, Items.DIAMOND_LEGGINGS, Items.SHEARS);
    private static final Map<UUID, List<ItemStack>> savedItems = new HashMap<>();

    /**
     * Empty stacks are never permanent. Otherwise a stack counts if any lore line reads exactly
     * "Permanent" once its § codes are stripped, or if its item is in the set above.
     */
    public static boolean isPermanentItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ItemLore lore = stack.get(DataComponents.LORE);
        // The match is exact after stripping, so "§7Permanent" counts and "Permanent Upgrade" does
        // not.
        if (lore != null && lore.lines().stream().anyMatch(line -> "Permanent".equals(ChatFormatting.stripFormatting(line.getString())))) {
            return true;
        }
        // Description ids such as "item.minecraft.iron_pickaxe" contain "axe", so this one test
        // catches pickaxes and axes alike.
        return SHOP_PERMANENT_ITEMS.contains(stack.getItem()) || stack.getItem().getDescriptionId().contains("axe");
    }

    public static void savePermanentItems(ServerPlayer player) {
        List<ItemStack> kept = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Copies are kept because the inventory's own stacks change when the player dies.
            if (isPermanentItem(inv.getItem(i))) kept.add(inv.getItem(i).copy());
        }
        // A second save for the same player replaces the first list.
        savedItems.put(player.getUUID(), kept);
    }

    /** Gives back the saved items the player no longer holds, so nothing is doubled. */
    public static void restorePermanentItems(ServerPlayer player) {
        // The list is removed, so a second restore without a new save gives nothing back.
        List<ItemStack> kept = savedItems.remove(player.getUUID());
        if (kept == null) return;
        for (ItemStack stack : kept) {
            if (!player.getInventory().contains(stack)) player.getInventory().add(stack.copy());
        }
    }
}
