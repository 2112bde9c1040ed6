package cn.renralia.gcgo;

import com.mojang.logging.LogUtils;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod("gcgo")
public class GcGo {

    public static final String MODID = "gcgo";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * ChatFormatting values are embedded in this prefix, so every message that uses it carries
     * their colour codes as text.
     */
    private static final String PREFIX = ChatFormatting.WHITE + "[" + ChatFormatting.RED + "GcGo" + ChatFormatting.WHITE + "]";

    public GcGo() {
        // Registering the instance is what lets both @SubscribeEvent methods receive events;
        // without it neither runs.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        final MinecraftServer server = event.getServer();

        // Run the garbage collection asynchronously, off the server thread; log lines go back to it
        CompletableFuture.runAsync(() -> {
            // Get the appropriate memory information bean
            MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

            // Collect the memory usage before garbage collection
            long beforeUsed = memoryBean.getHeapMemoryUsage().getUsed();

            // Perform garbage collection
            System.gc();

            // Wait for garbage collection to complete
            try {
                // The sleep gives the collection time to finish before heap usage is read again,
                // and it blocks whichever thread runs this task for the full five seconds.
                Thread.sleep(5000L); // Wait 5 seconds for garbage collection to complete
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible; the measurement
                // still goes ahead with a shorter wait.
                Thread.currentThread().interrupt();
            }

            // Get the memory usage after garbage collection
            long afterUsed = memoryBean.getHeapMemoryUsage().getUsed();

            // Calculate the memory garbage and convert it to megabytes
            double freedMB = (beforeUsed - afterUsed) / (1024.0 * 1024.0);

            // Log the garbage cleanup message
            if (freedMB > 0.1) { // Only log when more than 0.1 MB was freed
                // Example: 512 MiB before and 256 MiB after gives 268435456 / 1048576 = 256.00 MB.
                // If the heap grew during the sleep, the value is negative and nothing is logged.
                server.execute(() -> LOGGER.info(String.format(PREFIX + " " + ChatFormatting.AQUA + "%.2f MB " + ChatFormatting.WHITE + "memory garbage has been recycled", freedMB)));
            }

            // If the operating system is Windows, try to clean up the working set and reduce physical memory usage.
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                try {
                    // The OS check keeps the MyKernel32 interface from being touched elsewhere, so
                    // kernel32 is only loaded on first use, which happens only on Windows.
                    reduceWindowsWorkingSet();
                } catch (Throwable t) {
                    server.execute(() -> LOGGER.warn(PREFIX + " Unable to clear the working set: {}", t.getMessage()));
                }
            }
        });
    }

    /**
     * The client-only marker keeps this method, and its TitleScreen reference, off dedicated
     * servers.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public void onClientLogin(ScreenEvent.Opening event) {
        // Check if the title screen is being displayed
        if (event.getScreen() instanceof TitleScreen) {
            // Run the garbage collection asynchronously
            CompletableFuture.runAsync(() -> {
                // Get the appropriate memory information bean
                MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

                // Collect the memory usage before garbage collection
                long beforeUsed = memoryBean.getHeapMemoryUsage().getUsed();

                // Perform garbage collection
                System.gc();

                // Wait for garbage collection to complete
                try {
                    // runAsync with no executor runs on the common ForkJoin pool, so this sleep
                    // does not stall the thread that opened the screen.
                    Thread.sleep(5000L); // Wait 5 seconds for garbage collection to complete
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                // Get the memory usage after garbage collection
                long afterUsed = memoryBean.getHeapMemoryUsage().getUsed();

                // Calculate the memory garbage and convert it to megabytes
                double freedMB = (beforeUsed - afterUsed) / (1024.0 * 1024.0);

                // Log the garbage cleanup message
                if (freedMB > 0.1) { // Only log when more than 0.1 MB was freed
                    // This logs straight from the pool thread, unlike the server path, which hands
                    // its log calls to server.execute.
                    LOGGER.info(String.format(PREFIX + " " + ChatFormatting.AQUA + "%.2f MB " + ChatFormatting.WHITE + "memory garbage has been recycled", freedMB));
                }

                // If the operating system is Windows, try to clean up the working set and reduce physical memory usage.
                if (System.getProperty("os.name").toLowerCase().contains("win")) {
                    try {
                        reduceWindowsWorkingSet();
                    } catch (Throwable t) {
                        LOGGER.warn(PREFIX + " Unable to clear the working set: {}", t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Attempt to reduce physical memory usage on Windows by calling native methods to clear the working set.
     */
    private void reduceWindowsWorkingSet() {
        try {
            // Obtain the process handle of the current process
            Kernel32 kernel = Kernel32.INSTANCE;
            // GetCurrentProcess returns a pseudo-handle for this process, which is never closed.
            Pointer hProcess = MyKernel32.INSTANCE.GetCurrentProcess();

            // Passing -1 for both sizes trims the working set of the process
            boolean result = MyKernel32.INSTANCE.SetProcessWorkingSetSize(
                    hProcess,
                    new NativeLong(-1), // dwMinimumWorkingSetSize
                    new NativeLong(-1)  // dwMaximumWorkingSetSize
            );

            if (!result) {
                // The error code is read right after the failed call, before any other native call
                // can replace it.
                int err = kernel.GetLastError();
                LOGGER.warn(PREFIX + " SetProcessWorkingSetSize Failure, error code: {}", err);
            } else {
                LOGGER.info(PREFIX + " The working set has been cleared, and the physical memory has been released");
            }
        } catch (Throwable t) {
            LOGGER.warn(PREFIX + " Unable to clear the working set: {}", t.getMessage());
        }
    }

    /**
     * An interface that extends the native functions of Kernel32.
     */
    public interface MyKernel32 extends Library {
        // Load the "kernel32" library
        MyKernel32 INSTANCE = Native.load("kernel32", MyKernel32.class);

        // Get the handle of the current process
        Pointer GetCurrentProcess();

        // SetProcessWorkingSetSize function, clear pages from the process's active memory
        boolean SetProcessWorkingSetSize(Pointer hProcess, NativeLong dwMinimumWorkingSetSize, NativeLong dwMaximumWorkingSetSize);
    }
}
