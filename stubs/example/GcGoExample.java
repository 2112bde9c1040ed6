// Stand-in for the loader and the game starting the mod: not part of the mod jar.
package example;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import cn.renralia.gcgo.GcGo;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;

public class GcGoExample {
    static Object garbage;

    public static void main(String[] args) throws InterruptedException {
        new GcGo();
        garbage = new byte[64 << 20];
        garbage = null;
        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        awaitJob(server);

        garbage = new byte[64 << 20];
        garbage = null;
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(new TitleScreen()));
        awaitJob(server);
    }

    /**
     * Waits for a job on the common pool, or, where that has one worker, on a thread of its own, then for
     * the server thread to log what the job handed it.
     */
    private static void awaitJob(MinecraftServer server) throws InterruptedException {
        while (!ForkJoinPool.commonPool().isQuiescent()) {
            Thread.sleep(100);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread != Thread.currentThread()) {
                thread.join();
            }
        }
        CompletableFuture.runAsync(() -> {}, server).join();
    }
}
