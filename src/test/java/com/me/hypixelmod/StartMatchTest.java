/*
 * Starts its own match for two players and checks, from the announcements and the world, several
 * things: that they are on different teams; that each is in survival at the spawn 6 blocks south
 * of their bed with a dyed leather chestplate and a wooden sword; that the shopkeepers stand in
 * place; and that the lobby floor block is gone.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class StartMatchTest {
    @Test
    void startCommandBringsEachPlayerToTheirOwnBase() {
        // Earlier output is dropped, so told holds only what this start prints.
        Match.output();
        Match match = Match.started("Ann", "Ben");
        String told = Match.output();

        assertTrue(told.contains("[Ann] BEDWARS STARTED, GOOD LUCK!"), told);
        assertTrue(told.contains("[Ben] BEDWARS STARTED, GOOD LUCK!"), told);
        assertNotEquals(match.team("Ann"), match.team("Ben"));
        for (String name : new String[]{"Ann", "Ben"}) {
            ServerPlayer player = match.player(name);
            // Two players get the first two teams, RED and BLUE, which both keep the map's RED offset
            BlockPos spawn = match.bed(name).offset(0, 0, 6);
            assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
            assertEquals(spawn, player.blockPosition());
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE));
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.DYED_COLOR) != null);
            assertTrue(player.getInventory().getItem(0).is(Items.WOODEN_SWORD));
        }
        // matches() needs the whole name to be Item Shop or Upgrades, and the count covers named
        // mobs within 200 blocks of 0, 65, 0.
        long shopkeepers = match.entitiesNear(Mob.class, BlockPos.containing(0, 65, 0), 200).stream()
                .filter(m -> m.getCustomName() != null && m.getCustomName().getString().matches("Item Shop|Upgrades")).count();
        assertEquals(16, shopkeepers);
        assertTrue(match.level.getBlockState(new BlockPos(0, 153, 0)).isAir(), "the lobby floor is gone");
    }
}
