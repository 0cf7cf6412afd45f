// Stand-in for Minecraft's ArmorStand (see README: stubs/).
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15, (byte) 0);
    private Rotations headPose = new Rotations(0f, 0f, 0f);

    public ArmorStand(Level level, double x, double y, double z) {
        super(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    /**
     * Kept in a field only; Minecraft also writes the pose to synced entity data.
     */
    public void setHeadPose(Rotations pose) { this.headPose = pose; }
    public Rotations getHeadPose() { return headPose; }
}
