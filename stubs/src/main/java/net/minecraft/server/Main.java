// Stand-in for Minecraft's dedicated server program (see README: stubs/). Its arguments are the
// names of the players to connect. It ticks 20 times a second, runs each console line as a
// command, and stops at "stop" or at the end of its input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import net.minecraft.server.level.ServerPlayer;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        System.out.println("Done! Stand-in server started.");
        for (String name : args) server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), name));

        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            server.execute(() -> server.halt(false));
        });
        console.setDaemon(true);
        console.start();

        while (server.isRunning()) {
            long start = System.nanoTime();
            server.tickServer();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        System.out.println("Stopping server");
        System.exit(0);
    }
}
