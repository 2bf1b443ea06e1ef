// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.sounds;

/** Holds the decoded static sounds of the game; the stand-in plays streamed sounds only. */
public class SoundBufferLibrary {
}
