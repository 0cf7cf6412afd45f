// Stand-in for Minecraft's ServerGamePacketListenerImpl (see README: stubs/): titles and
// subtitles sent to the player are printed with the player's name.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Empty titles, which clear the screen, are not printed. */
    public void send(Packet<?> packet) {
        // Every other packet is dropped, while the real listener sends all packets to the client.
        if (packet instanceof ClientboundSetTitleTextPacket t) print("(title) ", t.text());
        if (packet instanceof ClientboundSetSubtitleTextPacket s) print("(subtitle) ", s.text());
    }

    private void print(String kind, Component text) {
        if (!text.getString().isEmpty()) player.sendSystemMessage(Component.literal(kind + text.getString()));
    }
}
