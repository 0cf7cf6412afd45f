// Stand-in for Minecraft's ThrowableItemProjectile (see README: stubs/): it flies one block a
// tick along its owner's facing until it meets a block, or for 100 ticks.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Entity {
    private final LivingEntity owner;
    private final ItemStack item;
    private final Direction direction;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level, LivingEntity owner, ItemStack item) {
        super(type, level);
        this.owner = owner;
        this.item = item;
        this.direction = owner.getDirection();
        // The projectile starts at the owner's feet; Minecraft starts it just below eye height.
        setPos(owner.getX(), owner.getY(), owner.getZ());
    }

    public ItemStack getItem() { return item; }
    public Entity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        setPos(getX() + direction.getStepX(), getY(), getZ() + direction.getStepZ());
        // No gravity applies and no hit effect runs; Minecraft arcs the item and handles hits.
        if (tickCount >= 100 || !((ServerLevel) level()).getBlockState(blockPosition()).isAir()) discard();
    }
}
