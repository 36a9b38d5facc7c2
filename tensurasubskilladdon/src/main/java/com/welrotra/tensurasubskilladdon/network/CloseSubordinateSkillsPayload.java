/*
 * Defines an empty client-to-server message that asks the server to close the sender's subordinate
 * skill session. NetworkHandler registers it with this TYPE and codec, and its handler looks only
 * at the sender.
 */
package com.welrotra.tensurasubskilladdon.network;

import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CloseSubordinateSkillsPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CloseSubordinateSkillsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(TensuraSubSkillAddon.MODID, "close_subordinate_skills")
    );

    /**
     * Writes no bytes and decodes to one shared instance, since the message carries nothing but
     * its type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CloseSubordinateSkillsPayload> STREAM_CODEC =
            StreamCodec.unit(new CloseSubordinateSkillsPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
