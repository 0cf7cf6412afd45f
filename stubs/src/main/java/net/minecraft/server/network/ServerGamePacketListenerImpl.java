// Stand-in for Minecraft's ServerGamePacketListenerImpl (see README: stubs/): titles and
// subtitles sent to the player are printed with the player's name.
package net.minecraft.server.network;

import net.minecraft.ChatFormatting;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        String text = packet instanceof ClientboundSetTitleTextPacket t ? "(title) " + t.text().getString()
                : packet instanceof ClientboundSetSubtitleTextPacket s ? "(subtitle) " + s.text().getString() : null;
        if (text != null && !text.endsWith(") ")) {
            System.out.println("[" + player.getName().getString() + "] " + ChatFormatting.stripFormatting(text));
        }
    }
}
