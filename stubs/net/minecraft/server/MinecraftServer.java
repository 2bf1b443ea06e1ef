// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The integrated server: one level, its players, queued tasks and the command dispatcher. */
public class MinecraftServer {
    private final Queue<TickTask> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private volatile int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public void tell(TickTask task) {
        tasks.add(task);
    }

    public void execute(Runnable runnable) {
        // The task is always queued here, even when execute is called during a tick, while
        // Minecraft's execute runs it at once on the server thread.
        tell(new TickTask(tickCount, runnable));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** Runs the due tasks, then ticks the level. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            TickTask task = tasks.poll();
            if (task.getTick() <= tickCount) task.run();
            else tasks.add(task);
        }
        // Only a Post event is sent, and it is sent before the level ticks, while NeoForge fires
        // Pre before and Post after each level tick.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(overworld));
        overworld.tick();
        tickCount++;
    }
}
