/*
 * Client-only entry. It binds a key, V by default, that asks the server to open the looked-at
 * subordinate's skill tree, then watches for the skills screen to close so it can tell the server
 * to end the session. Each press restarts a tick counter. After 40 ticks (about two seconds at 20
 * ticks per second), any tick on which the current screen is not a SkillsScreen sends one close
 * request and stops tracking.
 */
package com.welrotra.tensurasubskilladdon;

import com.mojang.blaze3d.platform.InputConstants;
import com.welrotra.tensurasubskilladdon.network.CloseSubordinateSkillsPayload;
import com.welrotra.tensurasubskilladdon.network.OpenSubordinateSkillsPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.client.gui.SkillsScreen;

import org.lwjgl.glfw.GLFW;

@Mod(value = TensuraSubSkillAddon.MODID, dist = Dist.CLIENT)
public class TensuraSubSkillAddonClient {
    private static final KeyMapping OPEN_SUBORDINATE_SKILLS = new KeyMapping(
            "key.tensurasubskilladdon.open_subordinate_skills",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.tensurasubskilladdon");
    /**
     * Set by a key press and cleared once the close request is sent, so each press leads to one
     * close request.
     */
    private static boolean trackingSubordinateScreen;
    private static int trackingTicks;

    public TensuraSubSkillAddonClient(IEventBus modEventBus) {
        modEventBus.addListener(this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SUBORDINATE_SKILLS);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // Drains every queued press. Each one sends an open request and resets the counter.
        while (OPEN_SUBORDINATE_SKILLS.consumeClick()) {
            trackingSubordinateScreen = true;
            trackingTicks = 0;
            PacketDistributor.sendToServer(new OpenSubordinateSkillsPayload());
        }

        if (!trackingSubordinateScreen) {
            return;
        }

        trackingTicks++;
        // The grace period gives the server time to answer and open the screen; without it, the
        // close would fire before the screen arrives. If no screen ever opens, the close request
        // still goes out once the period ends.
        if (trackingTicks > 40 && !(Minecraft.getInstance().screen instanceof SkillsScreen)) {
            trackingSubordinateScreen = false;
            PacketDistributor.sendToServer(new CloseSubordinateSkillsPayload());
        }
    }
}
