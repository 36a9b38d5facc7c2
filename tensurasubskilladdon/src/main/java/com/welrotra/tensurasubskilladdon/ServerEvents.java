package com.welrotra.tensurasubskilladdon;

import com.welrotra.tensurasubskilladdon.reward.SubordinateAttributeStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Game-bus handlers for kill rewards, logout and stored modifiers. Registered as a class, so every
 * handler is static.
 */
public final class ServerEvents {
    private ServerEvents() {
    }

    /**
     * The killer is the damage source's entity. awardKillPoints checks owner, amounts, server and
     * sessions itself.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof LivingEntity killer) {
            SubordinateSkillSessions.awardKillPoints(killer);
        }
    }

    /**
     * A session left open gives the player their own tree back; the edits are discarded.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SubordinateSkillSessions.closeAllWithoutSaving(player);
        }
    }

    /**
     * A respawned or converted subordinate gets its stored modifiers back. The read-only check
     * leaves every other entity's data untouched.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity entity && SubordinateAttributeStorage.hasStoredModifiers(entity)) {
            SubordinateAttributeStorage.reapplyStoredModifiers(entity);
        }
    }
}
