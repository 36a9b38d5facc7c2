/*
 * Defines an empty client-to-server message asking the server to open a skill session for the
 * subordinate the sender is looking at. It is registered in NetworkHandler, and all that
 * identifies it is TYPE.
 */
package com.welrotra.tensurasubskilladdon.network;

import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenSubordinateSkillsPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenSubordinateSkillsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(TensuraSubSkillAddon.MODID, "open_subordinate_skills")
    );

    /**
     * Unit codec: nothing is written, and every decode yields this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSubordinateSkillsPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenSubordinateSkillsPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
