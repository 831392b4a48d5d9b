// Stand-in for the Enhance ad-wrapper host that loads the adapters: what they call of it, and the callbacks that reach it.
package com.sysafen.enhance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Enhance {

    /** Set by the host as activities come and go, and from its GDPR lookup. */
    public static Activity foregroundActivity;
    public static boolean gdprApplies;

    /** What reached the host from the adapters, in order. */
    public static final List<String> events = new ArrayList<>();

    public static void event(String event) {
        Log.i("Enhance", event);
        events.add(event);
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public static Context getApplicationContext() {
        return foregroundActivity.getApplicationContext();
    }

    public static boolean getGdprApplies() {
        return gdprApplies;
    }

    /** The app's meta-data (AndroidManifest application meta-data). */
    private static Bundle metadata() {
        try {
            Context context = getApplicationContext();
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getStringMetadata(String key) {
        Object value = metadata().get(key);
        return value != null ? String.valueOf(value) : null;
    }

    public static boolean getBooleanMetadata(String key) {
        return Boolean.parseBoolean(getStringMetadata(key));
    }

    /** The host handles the intent as if its receiver had got it: a logEvent command is logged. */
    public static void emulateBroadcastReceive(Context context, Intent intent) {
        event(intent.getStringExtra("command") + " " + intent.getStringExtra("eventType"));
    }

    public static void dispatchCurrentyGrantedEventToApp(int amount) {
        event("currency granted " + amount);
    }
}
