// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's view of the server's level: the same blocks, with isClientSide set. */
public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }
}
