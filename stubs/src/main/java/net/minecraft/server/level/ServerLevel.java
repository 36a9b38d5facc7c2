// Stand-in for Minecraft's ServerLevel (host stand-in): the loaded entities by UUID; adding one
// posts EntityJoinLevelEvent.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return entities.values();
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
        entity.level = this;
        // The entity is stored before the event and kept whatever handlers do; NeoForge fires it
        // first, and a cancelled one keeps the entity out.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
        entity.level = null;
    }
}
