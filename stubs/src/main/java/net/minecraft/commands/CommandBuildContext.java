// Stand-in for Minecraft's CommandBuildContext (see README: stubs/).
package net.minecraft.commands;

public interface CommandBuildContext {
}
