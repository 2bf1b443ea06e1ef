// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(OVERWORLD, false, new HashMap<>(), new HashMap<>(), new HashSet<>());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayers();
    }

    /** Game time, then the song player of each loaded jukebox. */
    public void tick() {
        gameTime++;
        blockEntities.values().stream().filter(be -> isLoaded(be.getBlockPos()))
                .forEach(be -> {
                    if (be instanceof JukeboxBlockEntity jukebox) jukebox.getSongPlayer().tick();
                });
    }
}
