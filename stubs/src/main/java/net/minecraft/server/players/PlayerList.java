// Stand-in for Minecraft's PlayerList (host stand-in): the online players; removing one posts
// PlayerLoggedOutEvent first, as the game does on disconnect.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * No PlayerLoggedInEvent is posted here, while NeoForge posts one when a player is placed.
     */
    public void placeNewPlayer(ServerLevel level, ServerPlayer player) {
        players.add(player);
        level.addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.level.removeEntity(player);
    }
}
