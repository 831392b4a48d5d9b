package com.syrira.syriraSDK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.utils.ConnectivityChecker;
import com.syrira.syriraSDK.utils.ServerUrls;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * What the SDK's tests and examples share: the backend replacement on this machine, a fresh SDK
 * per test (its singletons outlive Robolectric's application), and waiting for the SDK's threads.
 */
public final class SdkTestHost {
    public static final String TOKEN = "test-app-token";

    private SdkTestHost() {
    }

    public static BackendServer startBackend() throws Exception {
        // The paths are relative to the working directory, so the tests must run from the project
        // root.
        BackendServer server = BackendServer.start(Paths.get("stubs/server/data/backend.json"), Paths.get("stubs/server/cdn"));
        // These static URLs are overwritten for the whole JVM, so every later SDK request in this
        // test goes to the local server.
        ServerUrls.appsBaseUrl = server.baseUrl();
        ServerUrls.cdnBaseUrl = server.cdnUrl();
        return server;
    }

    public static void resetSdk() throws Exception {
        // A cleared instance field makes the next getInstance build a new object, so no state
        // carries over from the previous test.
        clear(Syrira.class, "instance");
        clear(LoyaltyManager.class, "instance");
        clear(ActivityMonitor.class, "instance");
        clear(ConnectivityChecker.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts a session for the user as a host app does, against the backend that startBackend
     * pointed ServerUrls at, and waits until the start handshake has succeeded.
     */
    public static Syrira startSession(String username) throws InterruptedException {
        Syrira syrira = Syrira.getInstance();
        // This is a one-element array so the anonymous listener can set it.
        boolean[] started = new boolean[1];
        syrira.setStartListener(new StartListener() {
            @Override
            public void onStartSuccess() {
                started[0] = true;
            }

            // A failed start is ignored here. It shows up only as the ten-second timeout in await.
            @Override
            public void onStartFailed(String message) {
            }
        });
        syrira.startSession(RuntimeEnvironment.getApplication(), TOKEN, Locale.US, username);
        await("the start handshake", () -> started[0]);
        return syrira;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The SDK's callbacks that are posted to the main looper run only when Robolectric's
            // paused looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets the SDK's background threads make progress between checks.
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
