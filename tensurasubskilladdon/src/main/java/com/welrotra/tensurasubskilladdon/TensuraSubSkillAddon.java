/*
 * Mod entry point for both sides. It registers the network payload handlers on the mod bus, the
 * common config, the server event listeners and the subordinate attribute reward type. It also
 * adds skill unlock and lock hooks that refresh rewards, so a change made in an open subordinate
 * tree reaches the subordinate at once. The hooks do nothing when the player has no session.
 */
package com.welrotra.tensurasubskilladdon;

import com.mojang.logging.LogUtils;
import com.welrotra.tensurasubskilladdon.network.NetworkHandler;
import com.welrotra.tensurasubskilladdon.reward.SubordinateAttributeReward;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.puffish.skillsmod.api.SkillsAPI;

import org.slf4j.Logger;

@Mod(TensuraSubSkillAddon.MODID)
public class TensuraSubSkillAddon {
    public static final String MODID = "tensurasubskilladdon";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TensuraSubSkillAddon(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(NetworkHandler::registerPayloadHandlers);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        NeoForge.EVENT_BUS.register(ServerEvents.class);

        SubordinateAttributeReward.register();
        SkillsAPI.registerSkillUnlockEvent((player, category, skill) ->
                SubordinateSkillSessions.refreshOpenSessionRewards(player));
        SkillsAPI.registerSkillLockEvent((player, category, skill) ->
                SubordinateSkillSessions.refreshOpenSessionRewards(player));
        LOGGER.info("Loaded Tensura subordinate Puffish skill integration");
    }
}
