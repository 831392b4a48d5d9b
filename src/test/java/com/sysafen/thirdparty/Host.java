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

/** The host's part for the adapter tests: app meta-data, a foreground activity, a fresh start. */
public final class Host {

    public static Activity start(String... metadata) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < metadata.length; i += 2) {
            bundle.putString(metadata[i], metadata[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
        Enhance.foregroundActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.gdprApplies = false;
        Enhance.events.clear();
        return Enhance.foregroundActivity;
    }

    /** Singletons and SDK state live in statics, which outlive a test in Robolectric's sandbox. */
    public static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
