// Stand-in for Minecraft's RegistryFriendlyByteBuf (host stand-in): the buffer a payload's codec
// writes to and reads from. The mod's payloads are empty, so it holds no bytes.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
