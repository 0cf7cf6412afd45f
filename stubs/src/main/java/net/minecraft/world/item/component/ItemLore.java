// Stand-in for Minecraft's ItemLore (see README: stubs/).
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
