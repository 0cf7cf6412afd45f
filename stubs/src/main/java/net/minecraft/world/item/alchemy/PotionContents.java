// Stand-in for Minecraft's PotionContents (see README: stubs/).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public record PotionContents(Holder<Potion> potion) {
}
