// Stand-in for Minecraft's Entity (host stand-in): id, name, position, look direction, persistent
// data and the level it is in. Every entity is a 0.6 x 1.8 box standing on its position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class Entity {
    /**
     * x, y and z of the entity's feet.
     */
    public final double[] position = new double[3];
    /**
     * Unit vector along which the entity looks.
     */
    public final double[] lookDirection = {0, 0, 1};
    /**
     * Null while the entity is in no level.
     */
    public ServerLevel level;
    private final UUID uuid;
    private final String name;
    private final CompoundTag persistentData;

    public Entity(UUID uuid, String name, CompoundTag persistentData) {
        this.uuid = uuid;
        this.name = name;
        this.persistentData = persistentData;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public boolean isPickable() {
        return true;
    }

    public boolean isAlive() {
        return level != null;
    }
}
