// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Plays streamed sounds: resolves the event in {@code assets/<ns>/sounds.json}, opens the instance's
 * stream and pulls one tick (1/20 s) of audio from it each tick, on its own thread as the sound engine does.
 */
public class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ExecutorService SOUND_THREADS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Sound Library");
        t.setDaemon(true);
        return t;
    });

    private final Map<SoundInstance, Channel> channels = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> soundsJson = new ConcurrentHashMap<>();
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();

    public void play(SoundInstance instance) {
        Sound sound = resolve(instance.getLocation());
        if (sound == null) return;
        // Sounds that are not streamed are logged and dropped here, while Minecraft's sound engine
        // plays them from preloaded buffers.
        if (!sound.shouldStream()) {
            LOGGER.warn("The stand-in plays streamed sounds only: {}", instance.getLocation());
            return;
        }
        Channel channel = new Channel(instance);
        channels.put(instance, channel);
        // Looping is always passed as false here, whatever the instance's looping field says,
        // while Minecraft passes the instance's own looping flag.
        instance.getStream(buffers, sound, false).whenComplete((stream, error) -> {
            if (error != null) {
                LOGGER.warn("Failed to open stream for {}: {}", instance.getLocation(), error.toString());
                channels.remove(instance, channel);
            } else {
                channel.start(stream);
            }
        });
    }

    public void stop(SoundInstance instance) {
        Channel channel = channels.remove(instance);
        if (channel != null) channel.end();
    }

    public boolean isActive(SoundInstance instance) {
        return channels.containsKey(instance);
    }

    public void tick() {
        channels.values().forEach(channel -> {
            if (channel.instance instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(tickable);
                    return;
                }
            }
            if (channel.stream != null && (channel.pull == null || channel.pull.isDone())) {
                channel.pull = CompletableFuture.runAsync(channel::pull, SOUND_THREADS);
            }
        });
    }

    private Sound resolve(ResourceLocation event) {
        // Each namespace's sounds.json is read once from the classpath and cached for the life of
        // this manager, not reloaded with resource packs as in Minecraft.
        JsonObject events = soundsJson.computeIfAbsent(event.getNamespace(), this::readSoundsJson);
        JsonObject entry = events.getAsJsonObject(event.getPath());
        if (entry == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", event);
            return null;
        }
        // Only the first entry of the event's sounds list is used, and its volume, pitch and
        // weight are ignored, while Minecraft picks among the entries by weight.
        JsonElement first = entry.getAsJsonArray("sounds").get(0);
        JsonObject spec = first.isJsonObject() ? first.getAsJsonObject() : new JsonObject();
        String name = first.isJsonObject() ? spec.get("name").getAsString() : first.getAsString();
        Sound sound = new Sound(ResourceLocation.parse(name), spec.has("stream") && spec.get("stream").getAsBoolean());
        ResourceLocation file = sound.getPath();
        if (SoundManager.class.getResource("/assets/" + file.getNamespace() + "/" + file.getPath()) == null) {
            LOGGER.warn("File {} does not exist, cannot play {}", file, event);
            return null;
        }
        return sound;
    }

    private JsonObject readSoundsJson(String namespace) {
        try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
            return in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            LOGGER.warn("Could not read sounds.json of {}: {}", namespace, e.getMessage());
            return new JsonObject();
        }
    }

    private final class Channel {
        final SoundInstance instance;
        volatile AudioStream stream;
        volatile CompletableFuture<Void> pull;
        private long bytesPlayed;
        private boolean ended;

        Channel(SoundInstance instance) {
            this.instance = instance;
        }

        synchronized void start(AudioStream opened) {
            if (ended) {
                close(opened);
                return;
            }
            stream = opened;
            report("start");
        }

        void pull() {
            try {
                var format = stream.getFormat();
                // Audio is only read and counted, never sent to OpenAL as Minecraft does. At 44100
                // Hz with 4-byte frames, each pull reads 2205 frames, which is 8820 bytes.
                ByteBuffer data = stream.read((int) (format.getSampleRate() / 20) * format.getFrameSize());
                if (!data.hasRemaining()) SoundManager.this.stop(instance);
                else synchronized (this) { bytesPlayed += data.remaining(); }
            } catch (IOException e) {
                if (!ended) LOGGER.warn("Error reading stream of {}: {}", instance.getLocation(), e.getMessage());
                SoundManager.this.stop(instance);
            }
        }

        synchronized void end() {
            ended = true;
            if (stream == null) return;
            report("end");
            close(stream);
        }

        private void report(String what) {
            var format = stream.getFormat();
            long ms = (long) (bytesPlayed / format.getFrameSize() * 1000 / format.getSampleRate());
            Main.print(String.format("[SOUND] %s %s at %s %s %s: %d ms played, %d Hz, %d ch", what,
                    instance.getLocation(), instance.getX(), instance.getY(), instance.getZ(), ms,
                    (int) format.getSampleRate(), format.getChannels()));
        }

        private void close(AudioStream s) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
