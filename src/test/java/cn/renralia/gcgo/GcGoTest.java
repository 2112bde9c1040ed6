/*
 * Checks the GcGo mod against stub game classes. load() redirects stderr into one shared buffer
 * and then constructs GcGo once. Before each test, leaveGarbage() clears that buffer and drops a
 * 64 MB array, so there is memory to reclaim. Each test then posts an event on the stub bus and
 * uses awaitRecycled() to find the recycle line, checking which thread logged it and how much was
 * freed. The last test checks mods.toml against the @Mod id.
 */
package cn.renralia.gcgo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GcGoTest {
    /**
     * Shared by all tests, so it must be reset before each one or an earlier test's line would
     * match.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * Group 1 is the bracketed thread name and group 2 the whole MB; [.,] accepts either decimal
     * separator, so "64,00" and "64.00" both give 64.
     */
    private static final Pattern RECYCLED = Pattern.compile(
            "\\[(.+)] INFO cn\\.renralia\\.gcgo\\.GcGo - §f\\[§cGcGo§f] §b(\\d+)[.,]\\d\\d MB §fmemory garbage has been recycled");
    static Object garbage;

    @BeforeAll
    static void load() {
        // Redirected before GcGo exists, so anything logged during its construction is captured as
        // well.
        System.setErr(new PrintStream(LOG, true, UTF_8)); // where slf4j-simple writes
        new GcGo();
    }

    @BeforeEach
    void leaveGarbage() {
        LOG.reset();
        // 64 << 20 is 67,108,864 bytes; nulling the field leaves the array unreachable, which is
        // why the server test can demand at least 60 MB.
        garbage = new byte[64 << 20];
        garbage = null;
    }

    /** Polls the log for the recycle line; returns the logging thread's name and the whole MB freed. */
    private static Matcher awaitRecycled() throws InterruptedException {
        // The sleep sits in the update clause, so it runs only after a failed check; this caps the
        // wait at about 600 × 100 ms, or 60 s.
        for (int i = 0; i < 600; i++, Thread.sleep(100)) {
            Matcher m = RECYCLED.matcher(LOG.toString(UTF_8));
            if (m.find()) {
                return m;
            }
        }
        // fail always throws, and its generic return type lets it stand as the return value.
        return fail("no recycle line in: " + LOG.toString(UTF_8));
    }

    @Test
    void serverStartedRecyclesOnTheServerThread() throws Exception {
        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        CompletableFuture.runAsync(() -> {}, server).get(1, TimeUnit.SECONDS); // the job leaves the server thread free
        Matcher line = awaitRecycled();
        // The MinecraftServer stub names its only worker "Server thread".
        assertEquals("Server thread", line.group(1));
        assertTrue(Integer.parseInt(line.group(2)) >= 60, line.group());
    }

    @Test
    void titleScreenRecyclesOffItsThreadAndOtherScreensStartNothing() throws Exception {
        // A plain Screen must neither queue work on the common pool nor start a thread.
        int threads = Thread.activeCount();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(new Screen()));
        assertTrue(ForkJoinPool.commonPool().isQuiescent());
        assertEquals(threads, Thread.activeCount());

        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(new TitleScreen()));
        assertNotEquals(Thread.currentThread().getName(), awaitRecycled().group(1));
    }

    @Test
    void modsTomlNamesTheModIdOfTheModClass() throws Exception {
        // A missing resource makes getResourceAsStream return null, so the test fails with a
        // NullPointerException.
        String toml = new String(GcGo.class.getResourceAsStream("/META-INF/mods.toml").readAllBytes(), UTF_8);
        assertTrue(toml.contains("modId=\"" + GcGo.class.getAnnotation(Mod.class).value() + "\""), toml);
    }
}
