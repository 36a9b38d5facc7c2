// Replacement for Puffish Skills' RewardDisposeContext.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.MinecraftServer;

public final class RewardDisposeContext {
    private final MinecraftServer server;

    public RewardDisposeContext(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
