// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.resources.sounds;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping);

    double getX();

    double getY();

    double getZ();

    static Random createUnseededRandom() {
        return new Random();
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
