// Stand-in for Minecraft's ThrownEgg (see README: stubs/).
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownEgg extends ThrowableItemProjectile {
    public ThrownEgg(Level level, LivingEntity owner, ItemStack item) {
        super(EntityType.EGG, level, owner, item);
    }
}
