// Stand-in for Minecraft's Player (host stand-in).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * A concrete class here, unlike Minecraft's Player, which is abstract.
 */
public class Player extends LivingEntity {
    public Player(UUID uuid, String name) {
        super(uuid, name, new CompoundTag());
    }
}
