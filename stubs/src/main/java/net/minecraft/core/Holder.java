// Stand-in for Minecraft's Holder (host stand-in): a direct reference to a registered value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
