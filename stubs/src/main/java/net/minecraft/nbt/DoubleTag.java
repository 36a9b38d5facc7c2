// Stand-in for Minecraft's DoubleTag (host stand-in).
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public int getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
