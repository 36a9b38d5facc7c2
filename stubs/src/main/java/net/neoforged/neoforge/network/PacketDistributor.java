// Stand-in for NeoForge's PacketDistributor (host stand-in): a payload from the local client goes
// through its registered codec to its handler, with the client's player on the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.TO_SERVER.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        deliver(registration, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        Minecraft minecraft = Minecraft.getInstance();
        // The handler runs at once on the calling thread, before sendToServer returns, whereas in
        // the game the payload crosses the connection and is handled later.
        registration.handler().accept(received, new IPayloadContext() {
            @Override
            public Player player() {
                return minecraft.player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                minecraft.server.execute(task);
            }
        });
    }
}
