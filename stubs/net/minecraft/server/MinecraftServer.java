// Stand-in for the game's server: only its task queue, run on one "Server thread". Not part of the mod jar.
package net.minecraft.server;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MinecraftServer implements Executor {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Server thread");
        t.setDaemon(true);
        return t;
    });

    /** Queues the task behind those already on the server thread. */
    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }
}
