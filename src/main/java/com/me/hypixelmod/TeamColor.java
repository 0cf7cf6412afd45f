package com.me.hypixelmod;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The eight team colours in the order teams are handed out. The colour code is the team's chat
 * colour, the same as BedWarsTrapManager.getTeamChatColor.
 */
public enum TeamColor {
    /**
     * Order matters: teams are handed out in this order. The codes are § formatting codes.
     */
    RED("§c", Items.RED_WOOL, Items.RED_TERRACOTTA, Items.RED_STAINED_GLASS),
    BLUE("§9", Items.BLUE_WOOL, Items.BLUE_TERRACOTTA, Items.BLUE_STAINED_GLASS),
    YELLOW("§e", Items.YELLOW_WOOL, Items.YELLOW_TERRACOTTA, Items.YELLOW_STAINED_GLASS),
    PINK("§d", Items.PINK_WOOL, Items.PINK_TERRACOTTA, Items.PINK_STAINED_GLASS),
    CYAN("§b", Items.CYAN_WOOL, Items.CYAN_TERRACOTTA, Items.CYAN_STAINED_GLASS),
    WHITE("§f", Items.WHITE_WOOL, Items.WHITE_TERRACOTTA, Items.WHITE_STAINED_GLASS),
    GRAY("§7", Items.GRAY_WOOL, Items.GRAY_TERRACOTTA, Items.GRAY_STAINED_GLASS),
    LIME("§a", Items.LIME_WOOL, Items.LIME_TERRACOTTA, Items.LIME_STAINED_GLASS);

    private final String colorCode;
    private final Item woolItem;
    private final Item terracottaItem;
    private final Item glassItem;

    TeamColor(String colorCode, Item woolItem, Item terracottaItem, Item glassItem) {
        this.colorCode = colorCode;
        this.woolItem = woolItem;
        this.terracottaItem = terracottaItem;
        this.glassItem = glassItem;
    }

    /** The colour code before the capitalised name, e.g. "§cRed". */
    public String getColoredName() {
        // For example BLUE gives "§9" + "B" + "lue" = "§9Blue".
        return colorCode + name().charAt(0) + name().substring(1).toLowerCase();
    }

    public Item getWoolItem() {
        return woolItem;
    }

    public Item getTerracottaItem() {
        return terracottaItem;
    }

    public Item getGlassItem() {
        return glassItem;
    }
}
