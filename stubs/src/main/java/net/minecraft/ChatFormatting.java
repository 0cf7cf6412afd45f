// Stand-in for Minecraft's ChatFormatting (see README: stubs/).
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, DARK_GRAY, DARK_GREEN, GOLD, GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    public static String stripFormatting(String text) {
        // Strips § before any character; Minecraft strips only formatting codes.
        return text == null ? null : text.replaceAll("§.", "");
    }
}
