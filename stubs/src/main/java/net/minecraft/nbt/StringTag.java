// Stand-in for Minecraft's StringTag (host stand-in).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public int getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Inner quotes and backslashes go unescaped, unlike the game.
        return '"' + value + '"';
    }
}
