/*
 * Each tracking method builds a JSON payload with its own fields plus the current entry point,
 * wraps it with an event type and the message header through MessageBuilder, and sends it at once
 * as a one-element array to the analytics endpoint, ignoring the reply. trackScreen and endScreen
 * share the start times kept per screen name, so a screen's duration is only measured when
 * trackScreen ran for it first. setEntryPoint changes state that every later payload carries, its
 * own click event included.
 */
package com.syrira.syriraSDK.engine.analytics;

import android.os.SystemClock;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.config.AdRecord;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The loyalty screens' analytics, sent to sdk/analytics as they happen: screens shown and left
 * (with the time spent), errors met, and where the loyalty icon was shown and opened from.
 */
public final class Analytics {
    private final SyriraApi networkManager;
    /**
     * Keys are screen names; an entry lives from trackScreen until endScreen for the same name,
     * and a repeated trackScreen overwrites the earlier start.
     */
    private final Map<String, Long> screenStarts = new HashMap<>();
    private String entryPoint;

    public Analytics(SyriraApi networkManager, PreferencesStore sessionHandler, DeviceIdentity userData, AdRecord applicationData) {
        this.networkManager = networkManager;
    }

    public void trackScreen(String screen) {
        // elapsedRealtime is monotonic, so a wall-clock change between opening and closing does
        // not skew the duration.
        screenStarts.put(screen, SystemClock.elapsedRealtime());
        send("LOY_SCREEN_OPEN", payload("screen", screen));
    }

    public void endScreen(String screen) {
        Long start = screenStarts.remove(screen);
        JSONObject payload = payload("screen", screen);
        // Duration in milliseconds, e.g. start 10000 and now 12500 give 2500; with no recorded
        // start (no trackScreen, or a second endScreen) it is 0.
        put(payload, "duration", start == null ? 0 : SystemClock.elapsedRealtime() - start);
        send("LOY_SCREEN_CLOSE", payload);
    }

    public void trackError(String message, int code, String source) {
        JSONObject payload = payload("message", message);
        put(payload, "code", code);
        put(payload, "source", source);
        send("LOY_ERROR", payload);
    }

    /**
     * Remembers where the loyalty menu was opened from; its screens report it.
     */
    public void setEntryPoint(String source) {
        entryPoint = source;
        send("LOY_ICON_CLICK", payload("source", source));
    }

    public void trackDisplay(String kind, String source) {
        JSONObject payload = payload("source", source);
        put(payload, "kind", kind);
        send("LOY_ICON_DISPLAY", payload);
    }

    private JSONObject payload(String key, Object value) {
        JSONObject payload = new JSONObject();
        put(payload, key, value);
        // Before setEntryPoint the field is null, and org.json's put with a null value removes the
        // key, so those payloads carry no entryPoint at all.
        put(payload, "entryPoint", entryPoint);
        return payload;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // A failed put is only logged; the event is still sent, without that key.
            Logger2.error("analytics: " + e.getMessage());
        }
    }

    private void send(String type, JSONObject payload) {
        JSONObject event = MessageBuilder.appendHeader(Syrira.getInstance().getMessageHeader(),
                MessageBuilder.wrapMessage(payload, type));
        // Each event goes alone, and the null listener means the reply is not looked at.
        networkManager.sendAnalytics(new JSONArray().put(event), null);
    }
}
