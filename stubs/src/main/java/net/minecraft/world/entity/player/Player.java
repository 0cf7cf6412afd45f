// Stand-in for Minecraft's Player (see README: stubs/).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private int containerCounter;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }

    private int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            // The main hand is always slot 0; Minecraft uses the selected hotbar slot.
            case MAINHAND -> 0; case FEET -> 36; case LEGS -> 37; case CHEST -> 38; case HEAD -> 39; case OFFHAND -> 40;
        };
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItem(slotOf(slot)); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItem(slotOf(slot), stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        // The counter never wraps and a null menu is stored; Minecraft's server cycles ids from 1
        // to 100 and returns empty for a null menu.
        containerMenu = provider.createMenu(++containerCounter, inventory, this);
        return OptionalInt.of(containerCounter);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Spawns at the feet and ignores includeThrowerName; Minecraft tosses it from eye height.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        ((ServerLevel) level()).addFreshEntity(entity);
        return entity;
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand);
    }
}
