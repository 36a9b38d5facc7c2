// Stand-in for Minecraft's HitResult (host stand-in): a plain one is a miss.
package net.minecraft.world.phys;

public class HitResult {
}
