// Stand-in for Minecraft's Screen (host stand-in).
package net.minecraft.client.gui.screens;

public class Screen {
}
