package cn.alletia.nga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.alletia.nga.common.core.AdManager;
import cn.alletia.stub.server.AdServer;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in ad server and a bounded wait that runs the main looper.
 * Each Robolectric test class calls startServer() from its @BeforeClass, which runs before the
 * application (and so the SDK's init) is created. The server is never stopped: the SDK keeps its
 * base URL for the whole run.
 */
public final class TestSupport {
    public static final long WAIT_MS = 20000;

    private TestSupport() {
    }

    public static String startServer() {
        return AdServer.start();
    }

    /** Runs the main looper until the condition holds or WAIT_MS pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the SDK's process init, which CaveApplication starts. */
    public static boolean sdkReady() {
        return waitFor(() -> AdManager.getInstance().isInitialized());
    }
}
