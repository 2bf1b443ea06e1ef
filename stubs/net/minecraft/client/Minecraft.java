// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its screen, level, player, sound manager and queued work. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public volatile Screen screen;
    public volatile ClientLevel level;
    public volatile LocalPlayer player;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer server;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.server = server;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Init always gets a fixed 427 by 240 size, unlike Minecraft, which uses the window's
        // scaled size.
        if (screen != null) screen.init(this, 427, 240);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queued work, the open screen's render, ClientTickEvent.Post, the sound manager. */
    public void tick() {
        // Only the tasks queued before this loop starts run now, where Minecraft keeps draining
        // its queue until it is empty.
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        Screen open = screen;
        if (open != null) open.render(new GuiGraphics(), 0, 0, 0f);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        soundManager.tick();
    }
}
