// Stand-in for Minecraft's client (host stand-in): the open screen, the player and the integrated
// server. The client's player is the server's player object here.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public Screen screen;

    public Minecraft(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }
}
