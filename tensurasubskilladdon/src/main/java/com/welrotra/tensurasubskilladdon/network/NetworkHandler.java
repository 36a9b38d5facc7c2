/*
 * Registers the two client-to-server messages that open and close subordinate skill sessions,
 * under protocol version "1" of the mod's namespace, and routes each to a handler. Both handlers
 * defer their work to the main server thread. They act only when the sender is a ServerPlayer and
 * hand off to SubordinateSkillSessions.
 */
package com.welrotra.tensurasubskilladdon.network;

import com.welrotra.tensurasubskilladdon.SubordinateSkillSessions;
import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler {
    private NetworkHandler() {
    }

    /**
     * Neither payload carries data, so each handler keys off only the message type and the sender.
     */
    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(TensuraSubSkillAddon.MODID).versioned("1");
        registrar.playToServer(
                OpenSubordinateSkillsPayload.TYPE,
                OpenSubordinateSkillsPayload.STREAM_CODEC,
                NetworkHandler::handleOpenSubordinateSkills
        );
        registrar.playToServer(
                CloseSubordinateSkillsPayload.TYPE,
                CloseSubordinateSkillsPayload.STREAM_CODEC,
                NetworkHandler::handleCloseSubordinateSkills
        );
    }

    private static void handleOpenSubordinateSkills(OpenSubordinateSkillsPayload payload, IPayloadContext context) {
        // enqueueWork moves the entity lookup onto the main server thread, where world state is
        // read and changed.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                SubordinateSkillSessions.openForLookedAtSubordinate(player);
            }
        });
    }

    private static void handleCloseSubordinateSkills(CloseSubordinateSkillsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                SubordinateSkillSessions.close(player, true);
            }
        });
    }
}
