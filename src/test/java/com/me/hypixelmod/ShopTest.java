/*
 * Each test opens a shopkeeper menu through open() and then clicks slots of player.containerMenu
 * by index. Resources are handed out by adding stacks straight into the inventory. Results are
 * read back with count(), which totals one item over every inventory slot, and from
 * Match.output(), whose messages carry the player's name in brackets. Tests 1 to 4 each spend
 * through a different player, so none meets another's purchases; test 5 reuses Quill. Clicking tab
 * slot 1 gives a new menu object, so after tab clicks the menu is read through
 * player.containerMenu rather than an old reference.
 */
package com.me.hypixelmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The item shop, the team upgrades, the traps and the forge, used as a player does: interact with a
 * shopkeeper, click the menu's slots. One match is shared, each test with its own player and team;
 * the forge test runs last, as it starts a second match.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest {
    private Match match;

    @BeforeAll
    void startMatch() {
        // Five players, so each gets a team of their own
        match = Match.started("Quill", "Rook", "Sable", "Thorn", "Umber");
    }

    /**
     * Among mobs named exactly keeper within 12 blocks of the player's bed, picks the one closest
     * to that bed, so another base's keeper in range is passed over. If no such mob exists, the
     * call throws. Returns whatever menu the player has open after the interaction, and callers
     * check its type.
     */
    private static AbstractContainerMenu open(Match match, String name, String keeper) {
        ServerPlayer player = match.player(name);
        BlockPos bed = match.bed(name);
        Mob mob = match.entitiesNear(Mob.class, bed, 12).stream()
                .filter(m -> m.getCustomName() != null && m.getCustomName().getString().equals(keeper))
                .min(Comparator.comparingDouble(m -> m.blockPosition().distSqr(bed))).orElseThrow();
        player.interactOn(mob, InteractionHand.MAIN_HAND);
        return player.containerMenu;
    }

    /**
     * Button 0 with PICKUP is a plain left click on the slot.
     */
    private static void click(ServerPlayer player, int slot) {
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    /**
     * Totals one item across every slot of the inventory container, so stacks split over several
     * slots add up.
     */
    private static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) total += player.getInventory().getItem(i).getCount();
        }
        return total;
    }

    /**
     * First lore line of a stack; a stack with no lore component throws here and fails the test.
     */
    private static String lore(ItemStack stack) {
        return stack.get(DataComponents.LORE).lines().get(0).getString();
    }

    @Test
    @Order(1)
    void itemShopSellsGoodsForTheirPriceAndKeepsItsDisplayItems() {
        ServerPlayer quill = match.player("Quill");
        AbstractContainerMenu quickBuy = open(match, "Quill", "Item Shop");
        assertInstanceOf(BedwarsGame.BedWarsShopMenu.class, quickBuy);
        assertTrue(quickBuy.getSlot(22).getItem().is(Items.WHITE_WOOL), "opens on Quick Buy");

        // Slot 1 is the Weapons tab, and the click must open a new menu object.
        click(quill, 1);
        assertNotSame(quickBuy, quill.containerMenu);
        assertInstanceOf(BedwarsGame.BedWarsShopMenu.class, quill.containerMenu);
        assertTrue(quill.containerMenu.getSlot(21).getItem().is(Items.DIAMOND_SWORD), "Weapons tab");
        // Slot 0 goes back to the tab whose slot 22 holds the white wool checked below.
        click(quill, 0);

        quill.getInventory().add(new ItemStack(Items.IRON_INGOT, 20));
        // 20 iron before and 16 after means the 16 wool cost 4 iron, handed over in the team's own
        // wool.
        click(quill, 22);
        assertEquals(16, count(quill, match.team("Quill").getWoolItem()), "wool in the team colour");
        assertEquals(16, count(quill, Items.IRON_INGOT));

        // The display item stays in the menu, clicked or shift-clicked
        for (ClickType type : List.of(ClickType.PICKUP, ClickType.QUICK_MOVE)) {
            if (type == ClickType.QUICK_MOVE) quill.containerMenu.clicked(22, 0, type, quill);
            assertTrue(quill.containerMenu.getCarried().isEmpty(), type.name());
            assertTrue(quill.containerMenu.getSlot(22).getItem().is(Items.WHITE_WOOL), type.name());
            assertEquals(16, quill.containerMenu.getSlot(22).getItem().getCount(), type.name());
        }
        assertEquals(16, count(quill, Items.IRON_INGOT), "a shift-click buys nothing");

        // The stone sword at slot 19 costs 10 iron, taking 16 down to 6, and it takes slot 0 in
        // place of the wooden sword.
        click(quill, 19);
        assertTrue(quill.getInventory().getItem(0).is(Items.STONE_SWORD), "in place of the wooden sword");
        assertEquals(0, count(quill, Items.WOODEN_SWORD));
        assertEquals(6, count(quill, Items.IRON_INGOT));

        Match.output();
        // The iron sword at slot 20 is priced in gold; with no gold, nothing is bought and the
        // iron is untouched.
        click(quill, 20);
        assertTrue(Match.output().contains("[Quill] Not enough Gold!"));
        assertEquals(0, count(quill, Items.IRON_SWORD));
        assertEquals(6, count(quill, Items.IRON_INGOT));

        quill.getInventory().add(new ItemStack(Items.IRON_INGOT, 18));
        // 6 + 18 = 24 iron on hand. Slot 2 is the armour tab, and its slot 19 chainmail costs all
        // 24 and puts on boots and leggings.
        click(quill, 2);
        click(quill, 19);
        assertTrue(quill.getItemBySlot(EquipmentSlot.FEET).is(Items.CHAINMAIL_BOOTS));
        assertTrue(quill.getItemBySlot(EquipmentSlot.LEGS).is(Items.CHAINMAIL_LEGGINGS));
        assertEquals(0, count(quill, Items.IRON_INGOT));
    }

    @Test
    @Order(2)
    void teamUpgradesSharpenTheSwordAndStopAtTheirLastTier() {
        ServerPlayer rook = match.player("Rook");
        assertInstanceOf(BedwarsGame.BedWarsUpgradesMenu.class, open(match, "Rook", "Upgrades"));
        var sharpness = match.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(sharpness, rook.getInventory().getItem(0)));

        rook.getInventory().add(new ItemStack(Items.DIAMOND, 4));
        // 4 diamonds buy Sharpness at slot 10. The sword is read after one tick: still the wooden
        // sword in slot 0, now at level 1.
        click(rook, 10);
        match.tick(1);
        assertEquals(0, count(rook, Items.DIAMOND));
        assertTrue(rook.getInventory().getItem(0).is(Items.WOODEN_SWORD));
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(sharpness, rook.getInventory().getItem(0)));

        // Maniac Miner: 4, 6 and 8 diamonds, then refused
        rook.getInventory().add(new ItemStack(Items.DIAMOND, 18));
        // 18 = 4 + 6 + 8, so the three buys leave no diamonds.
        for (int tier = 0; tier < 3; tier++) click(rook, 13);
        assertEquals(0, count(rook, Items.DIAMOND));
        // 16 diamonds would pay for any earlier tier, so the refusal below comes from the tier
        // cap, not the price.
        rook.getInventory().add(new ItemStack(Items.DIAMOND, 16));
        Match.output();
        click(rook, 13);
        assertTrue(Match.output().contains("[Rook] Maniac Miner is already maxed out!"));
        assertEquals(16, count(rook, Items.DIAMOND));
    }

    @Test
    @Order(3)
    void trapsQueueAtDoublingPricesAndTheFirstFiresOnAnEnemyAtTheBase() {
        ServerPlayer sable = match.player("Sable");
        ServerPlayer umber = match.player("Umber");
        AbstractContainerMenu menu = open(match, "Sable", "Upgrades");
        // 7 = 1 + 2 + 4, exactly enough for three traps at doubling prices.
        sable.getInventory().add(new ItemStack(Items.DIAMOND, 7));

        // Traps are bought from slots 30, 28 and 29 in that order. Their lore shows 1, 2 and 4
        // diamonds by place in the queue, not by trap, and queue slots 45 to 47 show the icons in
        // buying order.
        int[] slots = {30, 28, 29};
        Item[] icons = {Items.SPIDER_EYE, Items.BELL, Items.IRON_PICKAXE};
        int[] left = {6, 4, 0};
        for (int i = 0; i < 3; i++) {
            assertEquals("Cost: " + (1 << i) + " Diamonds", lore(menu.getSlot(slots[i]).getItem()));
            click(sable, slots[i]);
            assertEquals(left[i], count(sable, Items.DIAMOND), "trap " + (i + 1));
        }
        for (int i = 0; i < 3; i++) assertTrue(menu.getSlot(45 + i).getItem().is(icons[i]), "queue slot " + (45 + i));

        // 8 diamonds matches the next doubled price, 1 << 3, so price is not what refuses slot 31.
        sable.getInventory().add(new ItemStack(Items.DIAMOND, 8));
        Match.output();
        click(sable, 31);
        assertTrue(Match.output().contains("[Sable] You have reached the maximum limit of 3 traps!"));
        assertEquals(8, count(sable, Items.DIAMOND));

        // An enemy steps into the base: the first trap (blindness) fires on him, not on the owner
        double x = umber.getX(), y = umber.getY(), z = umber.getZ();
        BlockPos base = BedwarsGame.teamBasePositions.get(match.team("Sable"));
        // Umber, on another team, is put at the centre of the block 2 east and 2 south of Sable's
        // base position; one tick later the trap has fired.
        umber.teleportTo(match.level, base.getX() + 2.5, base.getY(), base.getZ() + 2.5, Set.of(), 0f, 0f, false);
        Match.output();
        match.tick(1);
        // Umber is moved back to where he stood, so he is not left inside Sable's base.
        umber.teleportTo(match.level, x, y, z, Set.of(), 0f, 0f, false);
        String told = Match.output();
        assertTrue(told.contains("[Umber] (title) Trap Assigned"), told);
        assertFalse(told.contains("[Sable] (title)"), told);
        assertTrue(umber.hasEffect(MobEffects.BLINDNESS));
        assertFalse(sable.hasEffect(MobEffects.BLINDNESS));
        // Reopening shows the bell at the head of the queue: the fired blindness trap left the
        // queue and the rest moved up.
        assertTrue(open(match, "Sable", "Upgrades").getSlot(45).getItem().is(Items.BELL), "the alarm is next");
    }

    @Test
    @Order(4)
    void priceIsTakenAcrossStacksOnlyWhenAllThereAndPickaxesClimbTheirLadder() {
        ServerPlayer thorn = match.player("Thorn");
        open(match, "Thorn", "Item Shop");
        // Slot 3 is the tab that offers pickaxes at slot 19 and axes at slot 20.
        click(thorn, 3);
        thorn.getInventory().setItem(20, new ItemStack(Items.IRON_INGOT, 5));
        thorn.getInventory().setItem(21, new ItemStack(Items.IRON_INGOT, 8));

        // Wooden (10 iron) is paid from both stacks; then iron, gold and diamond are offered in turn
        Item[] picks = {Items.WOODEN_PICKAXE, Items.IRON_PICKAXE, Items.GOLDEN_PICKAXE, Items.DIAMOND_PICKAXE};
        ItemStack[] pay = {ItemStack.EMPTY, new ItemStack(Items.GOLD_INGOT, 6),
                new ItemStack(Items.EMERALD, 3), new ItemStack(Items.EMERALD, 6)};
        for (int i = 0; i < picks.length; i++) {
            if (!pay[i].isEmpty()) thorn.getInventory().add(pay[i]);
            // Each purchase swaps slot 19's offer for the next tier and removes the previous
            // pickaxe from the inventory.
            assertTrue(thorn.containerMenu.getSlot(19).getItem().is(picks[i]), "offered " + picks[i]);
            click(thorn, 19);
            assertEquals(1, count(thorn, picks[i]), "bought " + picks[i]);
            if (i > 0) assertEquals(0, count(thorn, picks[i - 1]), "replaces " + picks[i - 1]);
        }
        // The 10 iron was taken from slot 20 first: its 5 are gone, and 5 of slot 21's 8 were
        // taken, leaving 3.
        assertEquals(0, thorn.getInventory().getItem(20).getCount());
        assertEquals(3, thorn.getInventory().getItem(21).getCount());
        assertEquals(3, count(thorn, Items.IRON_INGOT));
        assertEquals(0, count(thorn, Items.GOLD_INGOT) + count(thorn, Items.EMERALD));
        assertEquals("Max Tier Reached", thorn.containerMenu.getSlot(19).getItem().getHoverName().getString());

        // 3 + 4 iron is short of the 10-iron wooden axe: nothing is taken from either stack
        thorn.getInventory().setItem(22, new ItemStack(Items.IRON_INGOT, 4));
        Match.output();
        click(thorn, 20);
        assertTrue(Match.output().contains("[Thorn] Not enough Iron!"));
        assertEquals(3, thorn.getInventory().getItem(21).getCount());
        assertEquals(4, thorn.getInventory().getItem(22).getCount());
        assertEquals(0, count(thorn, Items.WOODEN_AXE));
    }

    /** Forge iron only: it drops at the generator's own height, the base generator's a block higher. */
    private static int forgeIron(Match match, String name) {
        // e.getY() is a double compared with the block Y, so an ingot that has moved off that
        // exact height is not counted.
        BlockPos gen = match.generator(name);
        return match.entitiesNear(ItemEntity.class, gen, 1).stream()
                .filter(e -> e.getItem().is(Items.IRON_INGOT) && e.getY() == gen.getY())
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    /**
     * Buys Team Forge tier 1 at slot 14 with 4 given diamonds and checks the upgrade message. It
     * then returns only the forge iron that appears over the next 120 ticks, subtracting the count
     * taken before ticking. The Upgrades menu is left open and the diamonds are spent.
     */
    private static int forgeIronIn120Ticks(Match match, String name) {
        match.player(name).getInventory().add(new ItemStack(Items.DIAMOND, 4));
        open(match, name, "Upgrades");
        Match.output();
        click(match.player(name), 14);
        assertTrue(Match.output().contains("[" + name + "] Team Forge upgraded to Tier 1!"));
        int before = forgeIron(match, name);
        match.tick(120);
        return forgeIron(match, name) - before;
    }

    @Test
    @Order(5)
    void forgeDropsAsOftenInASecondMatch() {
        // Forge I: one iron every 30 ticks
        assertEquals(4, forgeIronIn120Ticks(match, "Quill"), "first match");
        // 120 / 30 = 4 ingots, and the second match, with new players, must give the same 4 as the
        // first.
        Match second = Match.started("Vesper", "Wren");
        assertEquals(4, forgeIronIn120Ticks(second, "Vesper"), "second match");
    }
}
