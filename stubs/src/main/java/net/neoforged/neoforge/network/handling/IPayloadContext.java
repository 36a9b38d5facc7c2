// Stand-in for NeoForge's IPayloadContext (host stand-in).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /**
     * Runs the task on the server thread, at the next server tick.
     */
    void enqueueWork(Runnable task);
}
