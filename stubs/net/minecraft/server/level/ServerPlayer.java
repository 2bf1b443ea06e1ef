// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.server.level;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public int permissionLevel;
    private volatile boolean disconnected;

    public ServerPlayer(ServerLevel level, String name, BlockPos pos) {
        super(level, name, pos);
    }

    /**
     * The text is printed to the console with a [CHAT] prefix instead of being sent to the
     * player's client.
     */
    public void sendSystemMessage(Component message) {
        Main.print("[CHAT] " + message.getString());
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
