// Stand-in for the loader and the game starting the mod: not part of the mod jar.
package example;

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
        // The job hands its log line to the server thread while it runs, so it lands behind the first empty task.
        server.m_18689_(() -> {}).join();
        server.m_18689_(() -> {}).join();

        garbage = new byte[64 << 20];
        garbage = null;
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(new TitleScreen()));
        // The client job runs on the common pool, or, where that has one worker, on a thread of its own,
        // which the JVM waits for before it exits.
        while (!ForkJoinPool.commonPool().isQuiescent()) {
            Thread.sleep(100);
        }
    }
}
