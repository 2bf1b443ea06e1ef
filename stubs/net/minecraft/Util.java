// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
