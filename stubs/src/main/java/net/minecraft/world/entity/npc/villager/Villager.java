// Stand-in for Minecraft's Villager (see README: stubs/).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    /**
     * Null until set; Minecraft's villager starts as plains with no profession.
     */
    private VillagerData villagerData;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public void setVillagerData(VillagerData data) { this.villagerData = data; }
    public VillagerData getVillagerData() { return villagerData; }
}
