// Stand-in for the game's text formatting codes: not part of the mod jar.
package net.minecraft;

public enum ChatFormatting {
    WHITE('f'), RED('c'), AQUA('b');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
