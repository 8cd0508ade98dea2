// Stand-in for Minecraft's MouseButtonInfo input record: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
