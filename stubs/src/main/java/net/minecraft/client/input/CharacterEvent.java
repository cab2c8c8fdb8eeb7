// Stand-in for Minecraft's CharacterEvent: one typed character (a code point) for text fields.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
