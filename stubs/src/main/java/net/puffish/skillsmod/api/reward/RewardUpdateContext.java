// Replacement for Puffish Skills' RewardUpdateContext: the player and how many of the player's
// unlocked skills hold the reward.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.level.ServerPlayer;

public final class RewardUpdateContext {
    private final ServerPlayer player;
    private final int count;

    public RewardUpdateContext(ServerPlayer player, int count) {
        this.player = player;
        this.count = count;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public int getCount() {
        return count;
    }
}
