// Stand-in for Minecraft's PlayerList (see README: stubs/).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** Stand-in: connects the player and puts it in the overworld. */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(player);
        players.add(player);
        player.level().addFreshEntity(player);
        System.out.println(player.getName().getString() + " joined the game");
    }

    /** Stand-in: a dead player comes back at once as a new entity, as on the client's "Respawn". */
    public ServerPlayer respawn(ServerPlayer player, boolean alive) {
        // The real respawn also copies the old player's data and finds a spawn point, but this
        // stub does neither.
        ServerPlayer newPlayer = new ServerPlayer(server, player.level(), player.getName().getString());
        newPlayer.connection = new ServerGamePacketListenerImpl(newPlayer);
        players.set(players.indexOf(player), newPlayer);
        player.discard();
        player.level().addFreshEntity(newPlayer);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(player, newPlayer, alive);
        return newPlayer;
    }
}
