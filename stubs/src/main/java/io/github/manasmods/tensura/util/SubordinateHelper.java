// Replacement for Tensura's SubordinateHelper: a subordinate's owner is kept in its persistent
// data under Tensura's own key, put there by the host when a mob is tamed or spawned for a player.
package io.github.manasmods.tensura.util;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SubordinateHelper {
    private static final String OWNER_TAG = "TensuraSubordinateOwner";

    private SubordinateHelper() {
    }

    /**
     * Null when the entity is nobody's subordinate.
     */
    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        String owner = entity.getPersistentData().getString(OWNER_TAG);
        return owner.isEmpty() ? null : UUID.fromString(owner);
    }

    public static boolean isSubordinate(Player owner, LivingEntity entity) {
        return owner.getUUID().equals(getSubordinateOwnerUUID(entity));
    }

    public static void setSubordinateOwnerUUID(LivingEntity entity, UUID owner) {
        entity.getPersistentData().putString(OWNER_TAG, owner.toString());
    }
}
