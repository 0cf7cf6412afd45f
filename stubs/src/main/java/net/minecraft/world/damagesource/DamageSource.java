// Stand-in for Minecraft's DamageSource (see README: stubs/).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Builds fixed English text; Minecraft returns a translatable message chosen by the damage
     * type.
     */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String name = victim.getName().getString();
        return Component.literal(entity != null ? name + " was slain by " + entity.getName().getString() : name + " died");
    }
}
