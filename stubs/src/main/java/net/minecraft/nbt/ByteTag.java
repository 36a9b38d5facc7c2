// Stand-in for Minecraft's ByteTag (host stand-in): what putBoolean stores.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public int getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
