// Stand-in for Minecraft's EntityType (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", LightningBolt::new);
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager", Villager::new);
    public static final EntityType<Silverfish> SILVERFISH = new EntityType<>("silverfish", Silverfish::new);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", null);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", null);
    public static final EntityType<ThrownEgg> EGG = new EntityType<>("egg", null);
    public static final EntityType<Snowball> SNOWBALL = new EntityType<>("snowball", null);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null);

    private final String id;
    private final EntityFactory<T> factory;

    private EntityType(String id, EntityFactory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /**
     * A type built with a null factory, such as armor_stand, throws NullPointerException here, and
     * the spawn reason is ignored.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return id;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
