// Stand-in for Minecraft's KeyEvent input record: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
