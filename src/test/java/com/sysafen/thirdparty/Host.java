package com.sysafen.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sysafen.enhance.Enhance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part for the adapter tests: app meta-data, a foreground activity, a fresh start. */
public final class Host {

    /**
     * The arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    public static Activity start(String... metadata) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < metadata.length; i += 2) {
            bundle.putString(metadata[i], metadata[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The bundle goes into the package's own info, so meta-data read through the
        // PackageManager sees these values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
        // The host statics are reset here because they outlive a test.
        Enhance.foregroundActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.gdprApplies = false;
        Enhance.events.clear();
        return Enhance.foregroundActivity;
    }

    /** Singletons and SDK state live in statics, which outlive a test in Robolectric's sandbox. */
    public static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // Only static fields can be cleared this way. An instance field with a null target throws
        // NullPointerException.
        f.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For SDKs working on their own threads and timers: lets both run until the event reaches the host (20 s at most). */
    public static void waitFor(final String event) throws InterruptedException {
        waitUntil(() -> Enhance.events.contains(event));
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time for the SDK threads and advances the main looper 50
        // ms. At most 1000 rounds: 20 s of real time, 50 s of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out; the host was told: " + Enhance.events);
        }
    }

    /**
     * The events keep the order in which the host was told them.
     */
    public static List<String> eventsOf(String prefix) {
        List<String> events = new ArrayList<>();
        for (String event : Enhance.events) {
            if (event.startsWith(prefix)) {
                events.add(event);
            }
        }
        return events;
    }
}
