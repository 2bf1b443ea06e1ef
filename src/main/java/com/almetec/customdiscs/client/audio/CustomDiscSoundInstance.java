package com.almetec.customdiscs.client.audio;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.init.ModSounds;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioInputStream;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * A streaming {@code SoundInstance} for {@link ModSounds#TRACK_STREAM}.
 * <p>
 * Each instance owns:
 * <ul>
 *   <li>A {@code server://} source (resolved on demand via {@link MusicSource}).</li>
 *   <li>The display title.</li>
 *   <li>An optional resume offset in milliseconds.</li>
 *   <li>The jukebox block position.</li>
 * </ul>
 */
public final class CustomDiscSoundInstance extends AbstractTickableSoundInstance {

    private final String source;
    private final String title;
    private final long startOffsetMs;
    private final BlockPos jukeboxPos;

    /**
     * @param jukeboxPos where the disc is placed
     * @param source     source URI: must start with {@code server://}
     * @param title      display title
     * @param startOffsetMs 	resume offset in ms (0 = play from the beginning)
     */
    public CustomDiscSoundInstance(
    		BlockPos jukeboxPos, 
    		String source, 
    		String title, 
    		long startOffsetMs) {
        super(ModSounds.TRACK_STREAM.get(), SoundSource.RECORDS, SoundInstance.createUnseededRandom());
        this.jukeboxPos = jukeboxPos.immutable();
        this.source = source;
        this.title = title != null ? title : "";
        // Negative offsets are clamped to zero, so getStream skips nothing for them.
        this.startOffsetMs = Math.max(0L, startOffsetMs);
        // Centres the sound in the jukebox block by adding half a block to each coordinate.
        this.x = jukeboxPos.getX() + 0.5;
        this.y = jukeboxPos.getY() + 0.5;
        this.z = jukeboxPos.getZ() + 0.5;
        double maxDistance = Config.SERVER.maxAudibleDistance.get();
        // Volume is the configured distance divided by 16 and never below 1.0: a distance of 64
        // gives 4.0, while 8 gives 0.5 and is raised to 1.0.
        this.volume = (float) Math.max(1.0, maxDistance / 16.0);
        this.pitch = 1.0f;
        this.attenuation = Attenuation.LINEAR;
        this.looping = false;
        this.relative = false;
    }
    
    public BlockPos jukeboxPos() {
        return jukeboxPos;
    }

    public String title() { 
    	return title; 
    }

    /**
     * Decoding runs on the game's background executor, so the caller gets the future at once. Any
     * failure while opening, converting or skipping is logged and rethrown as CompletionException,
     * which completes the future exceptionally.
     */
    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean prefetch) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                InputStream stream = MusicSource.open(source);
                AudioInputStream pcm = AudioStreamFactory.openAsPcm(stream, source);
                if (startOffsetMs > 0L) {
                    skipMillis(pcm, startOffsetMs);
                }
                return new PcmAudioStream(pcm);
            } catch (Exception e) {
                CustomDiscsMod.LOGGER.error("[CustomDiscSoundInstance] Could not open {}: {}",
                		source, e.getMessage(), e);
                throw new CompletionException(e);
            }
        }, Util.backgroundExecutor());
    }

    @Override
    public void tick() { 
    	// Nothing changes while music download is enabled; once it is disabled, the sound stops on
    	// its next tick.
    	if (Config.CLIENT.enableMusicDownload.get()) {
    		return;
    	} else {
    		stop();
    	}
    }

    /**
     * Reads and discards whole frames. For example, 1500 ms at 44100 Hz with 4-byte frames gives
     * 66150 frames, so 264600 bytes are read in chunks of at most 65536. Reaching the end of the
     * stream ends the skip early, and a rate or frame size of zero or less skips nothing.
     */
    private static void skipMillis(AudioInputStream in, long millis) throws IOException {
        float rate = in.getFormat().getSampleRate();
        int frameSize = in.getFormat().getFrameSize();
        if (rate <= 0 || frameSize <= 0) return;
        byte[] buf = new byte[65536];
        long framesToSkip = (long) ((millis / 1000.0) * rate);
        long bytesToSkip = framesToSkip * frameSize;
        while (bytesToSkip > 0) {
            int chunk = (int) Math.min(buf.length, bytesToSkip);
            int n = in.read(buf, 0, chunk);
            if (n == -1) break;
            bytesToSkip -= n;
        }
    }
	
}
