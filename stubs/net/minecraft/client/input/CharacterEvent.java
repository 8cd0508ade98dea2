// Stand-in for Minecraft's CharacterEvent input record: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return new String(Character.toChars(codepoint));
    }
}
