// Stand-in for Minecraft's IntTag (host stand-in).
package net.minecraft.nbt;

public record IntTag(int getAsInt) implements Tag {
    @Override
    public int getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(getAsInt);
    }
}
